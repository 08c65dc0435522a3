package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.BelrazoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Meets started or joined from the calendar tab's menu ("meet now", "join meet"). */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetTest {

    /** Signs in as Alice and opens an item of the calendar tab's meet menu. */
    private static MXStackActivity openFromCalendarMenu(int item) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = SignedIn.alice();
        main.findViewById(R.id.btn_meet).performClick();
        SignedIn.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                f.getView().findViewById(R.id.btn_right_image).performClick();
            }
        }
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each row of the menu shows its entry at a touchable height.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] rows = {R.id.item_meet_now, R.id.item_schedule_meet, R.id.item_join_meet};
        String[] texts = {"Meet Now", "Schedule", "Join Meet"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = (ViewGroup) menu.findViewById(rows[i]);
            assertTrue(row.getMeasuredHeight() >= 48 * menu.getResources().getDisplayMetrics().density);
            assertEquals(texts[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        menu.findViewById(item).performClick();
        SignedIn.idle();
        return SignedIn.next(MXStackActivity.class);
    }

    @Test
    public void startsMeetNowFromTheCalendarTabAndEndsIt() {
        MXStackActivity start = openFromCalendarMenu(R.id.item_meet_now);
        ((EditText) start.findViewById(R.id.et_meet_number)).setText("Design review");
        start.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        LiveMeetActivity live = SignedIn.next(LiveMeetActivity.class);
        String meetKey = MeetManager.getInstance().getMeetId();
        Map<String, Object> board = null;
        for (Map<String, Object> ub : CoreStore.stored("U1001", "boards")) {
            if (meetKey.equals(ub.get("meet_session_key"))) {
                board = CoreStore.stored((String) ub.get("board_id"));
            }
        }
        assertEquals("Design review", board.get("name"));
        assertEquals(meetKey.replaceAll("(\\d{3})(?=\\d)", "$1 "),
                ((TextView) live.findViewById(R.id.tv_call_id)).getText().toString());
        assertEquals("Alice Archer", ((TextView) live.findViewById(R.id.tv_username)).getText().toString());

        shadowOf(live).setIsTaskRoot(false); // opened over the main screen
        live.findViewById(R.id.btn_exit).performClick();
        SignedIn.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
        assertEquals(Boolean.TRUE, board.get("is_meet_ended"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void joiningByMeetIdTellsWhyItFailed() {
        BelrazoSdk bob = MeetRingTest.bob();
        String ended = MeetRingTest.send(bob, "START_MEET", null, "topic", "Retro").getString("meet_key");
        MeetRingTest.send(bob, "END_MEET", null, "meet_key", ended);
        MXStackActivity join = openFromCalendarMenu(R.id.item_join_meet);
        String[][] cases = {{"999 999 999", "Join Meet failed. Please check Meet ID and try again."},
                {ended, "Meet ended"}};
        for (String[] c : cases) {
            ((EditText) join.findViewById(R.id.et_meet_number)).setText(c[0]);
            join.findViewById(R.id.btn_join).performClick();
            SignedIn.idle();
            MXAlertDialog alert = SignedIn.next(MXAlertDialog.class);
            assertEquals(c[1], alert.getIntent().getStringExtra("@alert_dialog_param_message@"));
            assertFalse(MeetManager.isMeetInProgress());
        }
    }
}
