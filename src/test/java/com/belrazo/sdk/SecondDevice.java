package com.belrazo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.session.BelrazoSdkImpl;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Another user's device for the SDK tests: a core session of its own, signed in by email, sending requests. */
public class SecondDevice {
    private final BelrazoSdk sdk = new BelrazoSdkImpl();

    public SecondDevice(String email, String password) {
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        config.domainUrl = "https://portal.example";
        sdk.init(config);
        send("LOGIN", null, "email", email, "password", password);
    }

    /** Sends one request (data as key, value pairs) and returns the data of its answer. */
    public JsonData send(String type, String objectId, Object... data) {
        return sendToItem(type, objectId, null, data);
    }

    /** As send, for a request on one item of the object. */
    public JsonData sendToItem(String type, String objectId, String itemId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        if (objectId != null) {
            request.setObjectId(objectId);
        }
        if (itemId != null) {
            request.setItemId(itemId);
        }
        for (int i = 0; i + 1 < data.length; i += 2) {
            request.putData((String) data[i], data[i + 1]);
        }
        final JsonData[] answer = new JsonData[1];
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                answer[0] = response.getData();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }
}
