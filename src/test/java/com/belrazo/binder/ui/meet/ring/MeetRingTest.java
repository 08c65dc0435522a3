package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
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
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Bob calls Alice into his meet: the invitation push rings on Alice's phone and she joins. */
@RunWith(RobolectricTestRunner.class)
public class MeetRingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText("alice-pass-1");
        login.findViewById(com.prisavik.apps.msc.R.id.button_login).performClick();
        idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    /** Bob's own device: a second core session that signs in, starts a meet and invites Alice. */
    private static JsonData bobStartsMeetWithAlice() {
        BelrazoSdkImpl bob = new BelrazoSdkImpl();
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        bob.init3(config);
        JsonRequest login = new JsonRequest("LOGIN");
        login.putData("type", "email");
        login.putData("email", "bob@portal.example");
        login.putData("password", "bob-pass-2");
        send(bob, login);
        JsonRequest start = new JsonRequest("START_MEET");
        start.putData("topic", "Standup");
        JsonData meet = send(bob, start).getData();
        JsonRequest invite = new JsonRequest("MEET_INVITE");
        invite.setObjectId(meet.getString("board_id"));
        invite.putData("email", "alice@portal.example");
        send(bob, invite);
        return meet;
    }

    private static JsonResponse send(BelrazoSdk sdk, JsonRequest request) {
        final JsonResponse[] out = new JsonResponse[1];
        request.setRequestId(request.getType() + System.nanoTime());
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String key) {
                out[0] = response;
            }
        });
        idle();
        return out[0];
    }

    @Test
    public void invitationRingsAndAcceptingJoinsTheMeet() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = signIn();
        JsonData meet = bobStartsMeetWithAlice();

        // The invitation push, tapped through to the main screen.
        main.newIntent(new Intent(app, MainActivity.class)
                .putExtra("action_loc_key", "MIA").putExtra("session_key", meet.getString("meet_key")));
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetRingActivity.class.getName(), intent.getComponent().getClassName());
        MeetRingActivity ring = Robolectric.buildActivity(MeetRingActivity.class, intent).setup().get();
        idle();
        assertEquals("Standup", ((TextView) ring.findViewById(R.id.tv_caller_name)).getText().toString());

        shadowOf(ring).setIsTaskRoot(false); // rung over the main screen
        ring.findViewById(R.id.btn_accept).performClick();
        idle();
        assertTrue(ring.isFinishing());
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(meet.getString("meet_key"), MeetManager.getInstance().getMeetId());
        Map<String, Object> alice = CoreStore.stored(meet.getString("board_id"), "rosters").get(1);
        assertEquals("U1001", alice.get("user_id"));
        assertEquals(Boolean.TRUE, alice.get("isonline"));
    }
}
