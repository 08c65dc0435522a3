package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.appmenu.FileImportFragment;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.webnote.WebNoteTest;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.screenshare.DsPageContainerView;
import com.belrazo.meetsdk.share.FileShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Meets started or joined from the calendar tab's menu ("meet now", "join meet"), and sharing in a meet. */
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

    /** Starts a meet now on the calendar tab with the given topic. */
    private static LiveMeetActivity meetNow(String topic) {
        MXStackActivity start = openFromCalendarMenu(R.id.item_meet_now);
        ((EditText) start.findViewById(R.id.et_meet_number)).setText(topic);
        start.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
        return SignedIn.next(LiveMeetActivity.class);
    }

    /** The properties the core stores on the meet in progress. */
    private static Map<String, Object> meetBoard() {
        for (Map<String, Object> ub : CoreStore.stored("U1001", "boards")) {
            if (MeetManager.getInstance().getMeetId().equals(ub.get("meet_session_key"))) {
                return CoreStore.stored((String) ub.get("board_id"));
            }
        }
        return null;
    }

    /** Ends the meet from its screen, confirming the question. */
    private static void endMeet(LiveMeetActivity live) {
        shadowOf(live).setIsTaskRoot(false); // opened over the main screen
        live.findViewById(R.id.btn_exit).performClick();
        SignedIn.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
    }

    @Test
    public void startsMeetNowFromTheCalendarTabAndEndsIt() {
        LiveMeetActivity live = meetNow("Design review");
        String meetKey = MeetManager.getInstance().getMeetId();
        Map<String, Object> board = meetBoard();
        assertEquals("Design review", board.get("name"));
        assertEquals(meetKey.replaceAll("(\\d{3})(?=\\d)", "$1 "),
                ((TextView) live.findViewById(R.id.tv_call_id)).getText().toString());
        assertEquals("Alice Archer", ((TextView) live.findViewById(R.id.tv_username)).getText().toString());

        endMeet(live);
        assertEquals(Boolean.TRUE, board.get("is_meet_ended"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aMemberWhoJoinsIsOnlineButNotTheOwner() {
        LiveMeetActivity live = meetNow("Standup");
        MeetRingTest.send(MeetRingTest.bob(), "JOIN_MEET", null, "meet_key", MeetManager.getInstance().getMeetId());
        List<MeetMember> members = MeetManager.getInstance().getParticipants();
        assertEquals(2, members.size());
        for (MeetMember member : members) {
            assertTrue(((Roster) member).isOnlineStatus());
            assertEquals(member.isMyself(), ((Roster) member).isOwner());
        }
        endMeet(live);
    }

    /** Taps the meet's sharing button, then the item of the given title in the sheet it opens. */
    private static void sharingMenu(LiveMeetActivity live, int item) {
        live.findViewById(R.id.btn_sharing).performClick();
        SignedIn.idle();
        ConversationSteps.tap(live.getWindow().getDecorView(), live.getString(item));
    }

    /** Runs the main looper until the condition holds: the desktop-share server answers from its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            SignedIn.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sharesTheScreenStopsAndSharesAgainUntilTheMeetEnds() throws Exception {
        LiveMeetActivity live = meetNow("Q3 numbers walkthrough");
        Map<String, Object> board = meetBoard();
        MeetManager meet = MeetManager.getInstance();
        for (int round = 0; round < 2; round++) {
            sharingMenu(live, R.string.Share_Screen);
            await(() -> meet.getScreenShareProvider() != null);
            assertTrue(meet.isScreenSharing());
            assertEquals(Boolean.TRUE, board.get("desktop_share_is_in_progress"));
            if (round == 0) {
                sharingMenu(live, R.string.Stop_Sharing);
                await(() -> meet.getScreenShareProvider() == null);
                assertFalse(meet.isScreenSharing());
                assertEquals(Boolean.FALSE, board.get("desktop_share_is_in_progress"));
            }
        }
        endMeet(live);
        assertEquals(Boolean.FALSE, board.get("desktop_share_is_in_progress"));
        assertEquals(Boolean.FALSE, board.get("page_share_is_started"));
    }

    @Test
    public void startsAnnotatingASharedScreenBeforeAToolIsChosen() throws Exception {
        LiveMeetActivity live = meetNow("Sketch review");
        MeetManager meet = MeetManager.getInstance();
        sharingMenu(live, R.string.Share_Screen);
        await(() -> meet.getScreenShareProvider() != null);
        // the page that shows a shared screen, and the annotate button's first call to it
        ViewGroup annotation = (ViewGroup) new DsPageContainerView(live).findViewById(R.id.ds_annotation_view);
        meet.getScreenShareProvider().getShareViewListener().startAnnotation();
        assertEquals(View.VISIBLE, annotation.getChildAt(2).getVisibility()); // its draw layer
        endMeet(live);
    }

    @Test
    public void sharesAnImageFromLocalStorageAndAWhiteboardAndStopsSharingEach() throws Exception {
        File chart = new File(Environment.getExternalStorageDirectory(), "chart.png");
        try (FileOutputStream out = new FileOutputStream(chart)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveMeetActivity live = meetNow("Planning");
        Map<String, Object> board = meetBoard();
        MeetManager meet = MeetManager.getInstance();
        for (int source : new int[]{2, 3}) { // Local, Whiteboard
            sharingMenu(live, R.string.Share_Pages);
            for (Fragment f : live.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof FileImportFragment) {
                        WebNoteTest.pickItem((RecyclerView) child.getView().findViewById(R.id.add_file_recyclerView), source);
                    }
                }
            }
            if (source == 2) { // the system picker answers with the image
                ShadowActivity.IntentForResult pick = shadowOf(live).getNextStartedActivityForResult();
                shadowOf(live).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chart)));
            }
            await(meet::isFilePresenting);
            assertEquals(Boolean.TRUE, board.get("page_share_is_started"));

            sharingMenu(live, R.string.Stop_Sharing);
            await(() -> !meet.isFilePresenting());
            assertEquals("", board.get("page_share_sharing_page"));
        }
    }

    @Test
    public void aSharedWhiteboardWhoseViewIsRecreatedStillReachesTheSharing() throws Exception {
        LiveMeetActivity live = meetNow("Whiteboard");
        MeetManager meet = MeetManager.getInstance();
        sharingMenu(live, R.string.Share_Pages);
        for (Fragment f : live.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof FileImportFragment) {
                    WebNoteTest.pickItem((RecyclerView) child.getView().findViewById(R.id.add_file_recyclerView), 3);
                }
            }
        }
        await(meet::isFilePresenting);
        for (Fragment f : live.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof FileShareFragment) {
                    // as when it goes to the back stack and comes back: the view is made anew, the fragment is kept
                    f.getChildFragmentManager().beginTransaction().detach(child).commitNow();
                    f.getChildFragmentManager().beginTransaction().attach(child).commitNow();
                    assertNotNull(((FileShareFragment) child).getSharedPage());
                    return;
                }
            }
        }
        throw new AssertionError("no shared whiteboard shown");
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
