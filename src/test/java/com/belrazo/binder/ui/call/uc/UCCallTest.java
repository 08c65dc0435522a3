package com.belrazo.binder.ui.call.uc;

import static com.belrazo.binder.ui.call.uc.IncomingCallTest.aliceCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.call.uc.logs.CallLogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;

/**
 * A phone call from the Calls tab of an account with a SIP configuration (Erin): dialled on the
 * dial pad, logged by the core, hung up, and listed under Recents beside a call from an app user.
 */
@RunWith(RobolectricTestRunner.class)
public class UCCallTest {

    private static View callLogs(MainActivity main) {
        main.findViewById(R.id.btn_call).performClick();
        SignedIn.idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof CallLogFragment) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("no Calls tab");
    }

    @Test
    public void dialsANumberFromTheCallsTabAndLogsTheCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Lets MediaPlayer.create prepare the ringback tone, as a device would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        View logs = callLogs(SignedIn.main("erin@portal.example", "erin-pass-5"));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.noRecentCalls).getVisibility());
        // A call between app users, Alice's, declined, is listed.
        aliceCalls().findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        ListView recents = (ListView) logs.findViewById(R.id.calllog_list);
        // The list takes the calls from a background task (CallLogFragment.loadCallLogs).
        ConversationSteps.idleUntil(() -> recents.getAdapter().getCount() == 1);
        assertEquals(1, recents.getAdapter().getCount());
        View alice = recents.getAdapter().getView(0, null, recents);
        assertEquals("Alice Archer", ((TextView) alice.findViewById(R.id.tv_contactnum)).getText().toString());

        logs.findViewById(R.id.btn_right_image).performClick();
        MXStackActivity pad = SignedIn.next(MXStackActivity.class);
        for (int id : new int[]{R.id.five, R.id.five, R.id.one}) {
            View key = pad.findViewById(id);
            key.setPressed(true);
            key.setPressed(false);
        }
        pad.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        UCCallActivity call = SignedIn.next(UCCallActivity.class);
        assertEquals("551", ((TextView) call.findViewById(R.id.tv_callee_name)).getText().toString());
        assertEquals("Calling…", ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
        Map<String, Object> log = CoreStore.stored("U1005", "call_logs").get(1);
        assertEquals("<sip:551@sip.portal.example>", log.get("peer_sip_address"));
        assertEquals(100, log.get("status"));

        call.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        assertEquals("Call canceled", ((TextView) call.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(200, log.get("status"));
        assertEquals(Boolean.TRUE, CoreStore.stored((String) log.get("board_id")).get("is_meet_ended"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());

        ConversationSteps.idleUntil(() -> recents.getAdapter().getCount() == 2);
        assertEquals(2, recents.getAdapter().getCount());
        View row = recents.getAdapter().getView(0, null, recents);
        assertEquals("551", ((TextView) row.findViewById(R.id.tv_contactnum)).getText().toString());
    }
}
