package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A meet scheduled from the calendar tab, stored by the core, listed on the calendar and edited. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetTest {

    private static View calendarTab(MainActivity main) {
        main.findViewById(R.id.btn_meet).performClick();
        SignedIn.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no calendar tab");
    }

    private static MXStackActivity scheduleForm(View calendar) {
        calendar.findViewById(R.id.btn_right_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_schedule_meet).performClick();
        SignedIn.idle();
        return SignedIn.next(MXStackActivity.class);
    }

    @Test
    public void schedulesMeetThatTheCalendarListsThenEditsIt() {
        View calendar = calendarTab(SignedIn.alice());
        MXStackActivity schedule = scheduleForm(calendar);
        // The prefilled topic cleared: the meet takes the form's default topic.
        EditText topic = (EditText) schedule.findViewById(R.id.title);
        assertEquals("Alice's Meet", topic.getText().toString());
        topic.setText("");
        ((EditText) schedule.findViewById(R.id.tv_agenda)).setText("Numbers for Q3");
        schedule.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        assertTrue(schedule.isFinishing());
        Map<String, Object> meet = CoreStore.stored("U1001", "boards").get(0);
        assertEquals("Alice's Meet", meet.get("name"));
        assertEquals("Numbers for Q3", meet.get("meet_agenda"));
        assertEquals(3600000L, (Long) meet.get("scheduled_end_time") - (Long) meet.get("scheduled_start_time"));

        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.list_meet);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Alice's Meet", ((TextView) list.findViewById(R.id.tv_meet_topic)).getText().toString());
        assertEquals("Hosted by Alice Archer", ((TextView) list.findViewById(R.id.tv_meet_host)).getText().toString());

        // Edit: the row opens the meet's info screen, whose topic is saved back to the core.
        list.findViewById(R.id.meet_list_item_root_layout).performClick();
        SignedIn.idle();
        MXStackActivity info = SignedIn.next(MXStackActivity.class);
        EditText title = (EditText) info.findViewById(R.id.title);
        assertEquals("Alice's Meet", title.getText().toString());
        title.setText("Budget review");
        info.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
        assertTrue(info.isFinishing());
        assertEquals("Budget review", meet.get("name"));
        list.layout(0, 0, 480, 800);
        assertEquals("Budget review", ((TextView) list.findViewById(R.id.tv_meet_topic)).getText().toString());
    }

    /** A meet repeating until a date without a time opens for editing with that end date. */
    @Test
    public void editsMeetThatRepeatsUntilADate() {
        View calendar = calendarTab(SignedIn.alice());
        scheduleForm(calendar).findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
        CoreStore.stored("U1001", "boards").get(0).put("rrule", "FREQ=DAILY;UNTIL=20301231");

        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.list_meet);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewById(R.id.meet_list_item_root_layout).performClick();
        SignedIn.idle();
        MXStackActivity info = SignedIn.next(MXStackActivity.class);
        assertNotNull(ConversationSteps.find(info.findViewById(android.R.id.content), "Tue, Dec 31, 2030"));
    }

    /** A build without recurring meets opens the schedule form with no Repeat row. */
    @Test
    public void opensTheScheduleFormWithoutRecurringMeets() {
        MainActivity main = SignedIn.alice();
        FeatureFlags.getInstance().disableFlag(R.bool.enable_recurring_meet);
        MXStackActivity schedule = scheduleForm(calendarTab(main));
        assertEquals("Alice's Meet", ((EditText) schedule.findViewById(R.id.title)).getText().toString());
        assertNull(ConversationSteps.find(schedule.findViewById(android.R.id.content), "Repeat"));
    }
}
