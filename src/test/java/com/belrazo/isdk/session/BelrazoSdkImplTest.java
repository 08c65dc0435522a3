package com.belrazo.isdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelrazoSdkImplTest {
    private final BelrazoSdkImpl sdk = new BelrazoSdkImpl();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        sdk.init(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonResponse send(JsonRequest req) {
        final JsonResponse[] out = new JsonResponse[1];
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String key) {
                out[0] = response;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private JsonRequest request(String type, String... data) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(type + events.size() + System.nanoTime());
        for (int i = 0; i + 1 < data.length; i += 2) {
            req.putData(data[i], data[i + 1]);
        }
        return req;
    }

    @Test
    public void signInSetsTheUserAndStateBeforeTheLoginCompletes() {
        sdk.addCacheStateListener(new BelrazoSdk.CacheStateListener() {
            @Override
            public void onCacheStateChanged(BelrazoSdk.SyncState state, int count) {
                events.add(state + ":" + sdk.getUserId());
            }
        });
        sdk.sendRequestWithHandler(request("LOGIN", "type", "email", "email", "bob@portal.example",
                "password", "bob-pass-2"), new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String key) {
                events.add(response.isSuccess() + ":" + sdk.getUserId());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[NONE:null, ONLINE:U1002, true:U1002]", events.toString());
        assertEquals(BelrazoSdk.ConnectionState.CONNECTED, sdk.getConnectionState());

        send(request("LOGOUT"));
        assertNull(sdk.getUserId());
        assertEquals(false, sdk.isConnected());
    }

    @Test
    public void subscriptionGetsSnapshotThenPushesUntilUnregistered() {
        send(request("LOGIN", "type", "token", "token", "tok-alice"));
        JsonRequest timeline = new JsonRequest("RETRIEVE_TIMELINE_V1");
        timeline.setRequestId("timeline");
        timeline.setObjectId(sdk.getUserId());
        sdk.registerSubscribeListener("timeline", new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String key) {
                events.add("snapshot " + response.getData().getDataList("boards").size());
            }

            @Override
            public void onResponse(JsonResponse response, String key) {
                events.add(response.getData().getDataList("boards").get(0).getString("operation"));
            }
        });
        sdk.sendLongRequest(timeline);
        send(request("CREATE_BOARD", "name", "Plans"));
        sdk.unregisterLongRequest("timeline");
        send(request("CREATE_BOARD", "name", "Ignored"));

        assertEquals("[snapshot 0, ADD]", events.toString());
    }
}
