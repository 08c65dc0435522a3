package com.belrazo.binder.ui.call.mxaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsTest;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.BelrazoSdk;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A built-in audio call to a contact, placed from the contact's profile. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {

    /** Signs in as Alice and calls Bob from his profile in her contacts. */
    private static AudioCallActivity callBob() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Lets MediaPlayer.create prepare the ringback tone, as a device would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = SignedIn.alice();
        View tab = ContactsTest.addContact(main, "bob@portal.example");
        ((ListView) tab.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        MXStackActivity profile = SignedIn.next(MXStackActivity.class);
        profile.findViewById(R.id.btn_call).performClick();
        SignedIn.idle();
        return SignedIn.next(AudioCallActivity.class);
    }

    @Test
    public void callsAContactFromTheirProfile() {
        AudioCallActivity call = callBob();
        assertEquals("Bob Baker", ((TextView) call.findViewById(R.id.tv_callee_name)).getText().toString());
        assertEquals("Calling…", ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
        // The core holds a started meet with Bob invited and Alice on its audio.
        Map<String, Object> meet = CoreStore.stored("U1001", "boards").get(1);
        assertEquals(Boolean.TRUE, meet.get("is_meet_started"));
        String board = (String) meet.get("board_id");
        assertEquals("U1002", CoreStore.stored(board, "users").get(1).get("user_id"));
        assertEquals(Boolean.TRUE, CoreStore.stored(board, "rosters").get(0).get("is_in_voip_session"));

        // Hanging up before Bob answers ends the meet and closes the screen.
        call.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        assertEquals("Call canceled", ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(Boolean.TRUE, CoreStore.stored(board).get("is_meet_ended"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());
    }

    @Test
    public void connectsWhenBobAnswersAndHangingUpEndsTheCall() {
        AudioCallActivity call = callBob();
        String key = (String) CoreStore.stored("U1001", "boards").get(1).get("meet_session_key");
        // Bob answers on his own device: he joins the meet and its internet audio.
        BelrazoSdk bob = MeetRingTest.bob();
        MeetRingTest.send(bob, "JOIN_AUDIO", MeetRingTest.send(bob, "JOIN_MEET", null, "meet_key", key).getString("board_id"));
        // connected: the call's buttons are enabled
        assertTrue(call.findViewById(R.id.btn_mute).isEnabled());

        call.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        assertEquals("Call ended", ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
    }
}
