package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.session.BelrazoSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/** Bob calls Alice into his meet: the invitation push rings on Alice's phone. */
@RunWith(RobolectricTestRunner.class)
public class MeetRingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Bob's own device: a second core session, signed in as Bob. */
    public static BelrazoSdk bob() {
        BelrazoSdkImpl bob = new BelrazoSdkImpl();
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        bob.init(config);
        send(bob, "LOGIN", null, "type", "email", "email", "bob@portal.example", "password", "bob-pass-2");
        return bob;
    }

    /** Sends a request from that device and returns its reply's data. */
    public static JsonData send(BelrazoSdk sdk, String type, String objectId, String... data) {
        return send(sdk, request(type, objectId, null, data));
    }

    /** A request of the given type to an object or one of its items, with string data. */
    public static JsonRequest request(String type, String objectId, String itemId, String... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        request.setItemId(itemId);
        for (int i = 0; i + 1 < data.length; i += 2) {
            request.putData(data[i], data[i + 1]);
        }
        return request;
    }

    /** Sends a request from that device and returns its reply's data. */
    public static JsonData send(BelrazoSdk sdk, JsonRequest request) {
        request.setRequestId(request.getType() + System.nanoTime());
        final JsonResponse[] out = new JsonResponse[1];
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String key) {
                out[0] = response;
            }
        });
        SignedIn.idle();
        return out[0].getData();
    }

    /** Bob starts a meet and invites Alice to it. */
    private static JsonData meetWithAlice(BelrazoSdk bob) {
        JsonData meet = send(bob, "START_MEET", null, "topic", "Standup");
        send(bob, "MEET_INVITE", meet.getString("board_id"), "email", "alice@portal.example");
        return meet;
    }

    /** The invitation push, tapped through to the main screen (single-top: onNewIntent). */
    private void push(MainActivity main, JsonData meet) {
        Intent push = new Intent(app, MainActivity.class)
                .putExtra("action_loc_key", "MIA").putExtra("session_key", meet.getString("meet_key"));
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, push));
        SignedIn.idle();
    }

    @Test
    public void invitationRingsAndAcceptingJoinsTheMeet() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = SignedIn.alice();
        JsonData meet = meetWithAlice(bob());
        push(main, meet);
        MeetRingActivity ring = SignedIn.next(MeetRingActivity.class);
        assertEquals("Standup", ((TextView) ring.findViewById(R.id.tv_caller_name)).getText().toString());

        shadowOf(ring).setIsTaskRoot(false); // rung over the main screen
        ring.findViewById(R.id.btn_accept).performClick();
        SignedIn.idle();
        assertTrue(ring.isFinishing());
        SignedIn.next(LiveMeetActivity.class);
        assertEquals(meet.getString("meet_key"), MeetManager.getInstance().getMeetId());
        Map<String, Object> alice = CoreStore.stored(meet.getString("board_id"), "rosters").get(1);
        assertEquals("U1001", alice.get("user_id"));
        assertEquals(Boolean.TRUE, alice.get("isonline"));
    }

    @Test
    public void dismissingJoinsNothingAndAnEndedMeetDoesNotRing() {
        MainActivity main = SignedIn.alice();
        BelrazoSdk bob = bob();
        JsonData meet = meetWithAlice(bob);
        push(main, meet);
        MeetRingActivity ring = SignedIn.next(MeetRingActivity.class);
        shadowOf(ring).setIsTaskRoot(false);
        ring.findViewById(R.id.btn_decline).performClick();
        SignedIn.idle();
        assertTrue(ring.isFinishing());
        assertFalse(MeetManager.isMeetInProgress());
        assertEquals(1, CoreStore.stored(meet.getString("board_id"), "rosters").size());

        send(bob, "END_MEET", null, "meet_key", meet.getString("meet_key"));
        push(main, meet);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
