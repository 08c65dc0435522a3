package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.SecondDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/**
 * A call Alice starts to Erin from her own device reaches Erin's main screen as the ringing
 * incoming-call screen; Erin declines or answers it, and both sides' call logs follow.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /** Alice calls Erin from her own device: Erin's app rings. */
    static IncomingCallActivity aliceCalls() {
        new SecondDevice("alice@portal.example", "alice-pass-1").send("USER_CREATE_CALL_LOG", "U1001",
                "call_type", 10, "call_status", 100, "call_client_type", 10,
                "peer_user_id", "U1005", "peer_client_type", 10);
        SignedIn.idle();
        return SignedIn.next(IncomingCallActivity.class);
    }

    private static IncomingCallActivity ringing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Lets MediaPlayer.create prepare the ringtone, as a device would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SignedIn.main("erin@portal.example", "erin-pass-5");
        IncomingCallActivity ringing = aliceCalls();
        assertEquals("Alice Archer", ((TextView) ringing.findViewById(R.id.tv_caller_name)).getText().toString());
        Map<String, Object> mine = CoreStore.stored("U1005", "call_logs").get(0);
        assertEquals(20, mine.get("type"));
        assertEquals(110, mine.get("status"));
        return ringing;
    }

    @Test
    public void declinedCallClosesTheRingingScreen() {
        IncomingCallActivity ringing = ringing();
        ringing.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        assertEquals(220, CoreStore.stored("U1005", "call_logs").get(0).get("status"));
        assertEquals(220, CoreStore.stored("U1001", "call_logs").get(0).get("status"));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void answeredCallOpensTheCallScreenOnANewMeet() {
        IncomingCallActivity ringing = ringing();
        ringing.findViewById(R.id.dialpad_floating_action_button2).performClick();
        SignedIn.idle();
        assertTrue(ringing.isFinishing());
        UCCallActivity call = SignedIn.next(UCCallActivity.class);
        assertEquals("Alice Archer", ((TextView) call.findViewById(R.id.tv_callee_name)).getText().toString());
        Map<String, Object> caller = CoreStore.stored("U1001", "call_logs").get(0);
        assertEquals(120, caller.get("status"));
        // The meet Erin started for the call, and its board, are handed to Alice's side of the call.
        assertEquals(MeetManager.getInstance().getMeetId(), caller.get("session_key"));
        assertEquals(caller.get("session_key"), CoreStore.stored((String) caller.get("board_id")).get("meet_key"));
    }
}
