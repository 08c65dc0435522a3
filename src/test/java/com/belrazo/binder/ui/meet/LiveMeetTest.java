package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A meet started from the calendar tab's "meet now", shown on the live meet screen, then ended. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText("alice-pass-1");
        login.findViewById(com.prisavik.apps.msc.R.id.button_login).performClick();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    private Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startsMeetNowFromTheCalendarTabAndEndsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = signIn();
        main.findViewById(R.id.btn_meet).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                f.getView().findViewById(R.id.btn_right_image).performClick();
            }
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_meet_now).performClick();
        idle();
        Activity start = next();
        ((EditText) start.findViewById(R.id.et_meet_number)).setText("Design review");
        start.findViewById(R.id.btn_right_text).performClick();
        idle();

        Activity live = next();
        assertEquals(LiveMeetActivity.class, live.getClass());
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
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, board.get("is_meet_ended"));
        assertTrue(live.isFinishing());
    }
}
