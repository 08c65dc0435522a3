package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.binder.ui.pageview.clip.ClipPreviewSaveFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The page jobs from the start: the app signs Alice in on its sign-in screen, a conversation with
 * Bob holds a whiteboard file, and the page viewer opens it the way the conversation screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {
    private final Results results = new Results();
    private Application app;
    private Activity main;
    private Binder2 binder;
    private BinderFile file;
    private ActivityController<? extends Activity> screen;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity startNext() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen.get();
    }

    @Before
    public void signInAndMakeAWhiteboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        startNext();
        SignedIn.signIn((LoginActivity) startNext(), "alice@portal.example", "alice-pass-1");
        main = startNext();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@portal.example"));
        new UserBinderManager().startConversation(invitees, true, results.<Userboard>collect());
        binder = ((Userboard) results.last()).getInnerBinder();
        FeedUploadInteractorImpl upload = new FeedUploadInteractorImpl();
        upload.setBinder(binder);
        upload.createWhiteboardFile(null, 600, 800, "board", results.<BinderFile>collect());
        file = (BinderFile) results.last();
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Map<String, Object>> elements() {
        return CoreStore.stored(binder.getObjectId(), "elements");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View annotationView) {
        View page = (View) annotationView.getParent().getParent();
        float x = annotationView.getWidth() / 2f;
        float y = annotationView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the page's gesture detector confirm a tap and the app's delayed steps run. */
    private static void waitASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the page where a field goes: the field chooser opens once the tap is confirmed. */
    private static Dialog tapForAField(Activity pager) {
        tap(pager.findViewById(R.id.annotation_view));
        waitASecond();
        return ShadowDialog.getLatestDialog();
    }

    /** A stroke of a finger across the middle of the page, through the page's container. */
    private static void drag(View annotationView) {
        View page = (View) annotationView.getParent().getParent();
        float x = annotationView.getWidth() / 2f;
        float y = annotationView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 30, y - 30, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 30, y + 30, 0));
        idle();
    }

    /** A stroke from (x1, y1) to (x2, y2), offsets from the page's middle, through the page's container. */
    private static void stroke(View annotationView, float x1, float y1, float x2, float y2) {
        View page = (View) annotationView.getParent().getParent();
        float x = annotationView.getWidth() / 2f;
        float y = annotationView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + x1, y + y1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + (x1 + x2) / 2, y + (y1 + y2) / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + x2, y + y2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + x2, y + y2, 0));
        idle();
    }

    /** Taps Finish, checks the confirmation's text under the given key, confirms, and returns the request's status. */
    private int finishAndConfirm(Activity signing, String key, int text) throws Exception {
        signing.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertEquals(signing.getString(text), startNext().getIntent().getStringExtra(key));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitASecond();
        return ((Number) CoreStore.stored(binder.getObjectId(), "signatures").get(0).get("status")).intValue();
    }

    @Test
    public void opensTheFileOnItsFirstPage() throws Exception {
        Navigator.navigateToPageView(main, binder, file);
        Activity pager = startNext();

        assertEquals("board", ((TextView) pager.findViewById(R.id.txt_page_title)).getText().toString());
        TextView pagination = (TextView) ((ViewGroup) pager.findViewById(R.id.pagination_view)).getChildAt(1);
        assertEquals("1 of 1", pagination.getText().toString());
        View annotationView = pager.findViewById(R.id.annotation_view);
        assertTrue(annotationView.isShown());
        assertTrue(annotationView.getHeight() > 0);
        // the owner may annotate the whiteboard page
        assertEquals(View.VISIBLE, pager.findViewById(R.id.page_annotation).getVisibility());
    }

    @Test
    public void drawsARectangleAndATextBoxThatTheCoreStoresAndUndoOrTheMenuTakesBack() throws Exception {
        Activity pager = rectangleTool();
        drag(pager.findViewById(R.id.annotation_view));

        assertEquals(1, elements().size());
        assertEquals(file.getFirstPage().getItemId(), elements().get(0).get("$parent"));
        assertTrue(String.valueOf(elements().get(0).get("svg_tag")).startsWith("<rect "));

        pager.findViewById(R.id.page_detail_undo).performClick();
        idle();
        assertEquals(0, elements().size());
        pager.findViewById(R.id.page_detail_redo).performClick();
        idle();
        assertEquals(1, elements().size());

        // the selected rectangle's menu: bring to front and done keep it, delete removes it
        pager.findViewById(R.id.annotation_selecttool).performClick();
        int[][] cases = {{R.id.btnBringToFront, 1}, {R.id.btnDone, 1}, {R.id.btnDelete, 0}};
        for (int[] c : cases) {
            tap(pager.findViewById(R.id.annotation_view));
            waitASecond();
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            menu.getContentView().findViewById(c[0]).performClick();
            waitASecond();
            assertEquals(c[1], elements().size());
            assertTrue(!menu.isShowing());
        }

        // a text box: tap the page, type, and leaving annotation mode saves it
        pager.findViewById(R.id.annotation_text).performClick();
        idle();
        View annotationView = pager.findViewById(R.id.annotation_view);
        tap(annotationView);
        find(annotationView, EditText.class).setText("Hello page");
        idle();
        pager.findViewById(R.id.page_annotation_done).performClick();
        idle();
        assertEquals(1, elements().size());
        assertTrue(String.valueOf(elements().get(0).get("svg_tag")).contains(">Hello page</"));
    }

    /** Draws the screen once, as a device does before the user acts: a band selection picks from what is drawn. */
    private static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A long press on the page is no tap: the toolbar a tap would hide stays shown. */
    @Test
    public void aLongPressOnThePageLeavesTheToolbarShown() throws Exception {
        Navigator.navigateToPageView(main, binder, file);
        Activity pager = startNext();
        View page = (View) pager.findViewById(R.id.annotation_view).getParent().getParent();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.MX_PageDetail_Primary).getVisibility());
    }

    /** A voice tag played straight after recording counts its time down once a second. */
    @Test
    public void aVoiceTagPlayedRightAfterRecordingCountsDownOnceASecond() throws Exception {
        Navigator.navigateToAnnotationAtPageView(main, binder, file.getFirstPage(), false);
        Activity pager = startNext();
        pager.findViewById(R.id.page_annotation).performClick();
        pager.findViewById(R.id.annotation_bubble).performClick();
        idle();
        tap(pager.findViewById(R.id.annotation_view));
        startNext().findViewById(R.id.imgb_voice_tag_voice).performClick();
        Activity editor = startNext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DataSource.setFileDescriptorTransform((fd, offset) -> "tag");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tag"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        editor.findViewById(R.id.btn_start_rec).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        editor.findViewById(R.id.btn_stop_rec).performClick();
        editor.findViewById(R.id.btn_play_rec).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("-00:02", ((TextView) editor.findViewById(R.id.tv_replay_time)).getText().toString());
    }

    /** Opens the file's first page for annotation with the rectangle tool picked. */
    private Activity rectangleTool() throws Exception {
        Navigator.navigateToAnnotationAtPageView(main, binder, file.getFirstPage(), false);
        Activity pager = startNext();
        pager.findViewById(R.id.page_annotation).performClick();
        idle();
        pager.findViewById(R.id.annotation_rectangle).performClick();
        idle();
        return pager;
    }

    @Test
    public void aBandDraggedUpAndLeftPicksTwoShapesThatDeleteAndUndoBringsBack() throws Exception {
        Activity pager = rectangleTool();
        View annotationView = pager.findViewById(R.id.annotation_view);
        stroke(annotationView, -60, -60, -30, -30);
        stroke(annotationView, 30, 30, 60, 60);
        assertEquals(2, elements().size());

        pager.findViewById(R.id.annotation_selecttool).performClick();
        idle();
        drawFrame(pager);
        stroke(annotationView, 65, 65, -65, -65);
        waitASecond();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        waitASecond();
        assertEquals(0, elements().size());

        pager.findViewById(R.id.page_detail_undo).performClick();
        idle();
        assertEquals(2, elements().size());
    }

    @Test
    public void undoAfterMovingAShapePutsItBackWhereItWas() throws Exception {
        Activity pager = rectangleTool();
        View annotationView = pager.findViewById(R.id.annotation_view);
        stroke(annotationView, -30, -30, 30, 30);
        Object drawn = elements().get(0).get("svg_tag");

        // the select tool picks the rectangle, a drag moves it and Done keeps it there
        pager.findViewById(R.id.annotation_selecttool).performClick();
        tap(annotationView);
        waitASecond();
        stroke(annotationView, 0, 0, 50, 50);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDone).performClick();
        waitASecond();
        assertTrue(!drawn.equals(elements().get(0).get("svg_tag")));

        pager.findViewById(R.id.page_detail_undo).performClick();
        idle();
        assertEquals(drawn, elements().get(0).get("svg_tag"));
        String id = (String) elements().get(0).get("id");
        assertTrue(!find(annotationView, SvgLayer.class).getElementById(id).isHidden());
    }

    @Test
    public void commentsOnThePageInTextAndVoiceAndTheListShowsThem() throws Exception {
        Navigator.navigateToCommentAtPageView(main, binder, null, file.getFirstPage());
        Activity pager = startNext();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.layout_comments_layout).getVisibility());
        // an empty comment is not sent
        pager.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(0, CoreStore.stored(binder.getObjectId(), "page_comments").size());

        ((TextView) pager.findViewById(R.id.et_input)).setText("Looks right");
        pager.findViewById(R.id.btn_send).performClick();
        idle();

        List<Map<String, Object>> comments = CoreStore.stored(binder.getObjectId(), "page_comments");
        assertEquals(1, comments.size());
        assertEquals("Looks right", comments.get(0).get("text"));
        assertEquals(file.getFirstPage().getItemId(), comments.get(0).get("$parent"));
        ListView list = (ListView) pager.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Looks right", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("", ((TextView) pager.findViewById(R.id.et_input)).getText().toString());

        // a voice comment held for 0.9 s: the host has no recorder, so the test tells the media
        // reader the clip's length, and gives the recorder the folder the conversation screen sets
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceRecorder.getInstance().setOutputDir(app.getCacheDir().getPath());
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addMetadata("clip", MediaMetadataRetriever.METADATA_KEY_DURATION, "900");
        View voice = pager.findViewById(R.id.iv_voice);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitASecond();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        waitASecond();
        comments = CoreStore.stored(binder.getObjectId(), "page_comments");
        assertEquals(2, comments.size());
        assertTrue(!comments.get(1).containsKey("text"));
    }

    @Test
    public void signNowMakesASignatureDocumentThatIsSignedAndSubmitted() throws Exception {
        Navigator.navigateToPageView(main, binder, file.getFirstPage());
        Activity pager = startNext();
        pager.findViewById(R.id.page_sign).performClick();
        idle();
        assertTrue(clickText(pager.getWindow().getDecorView(), pager.getString(R.string.Sign_Now)));
        idle();

        List<Map<String, Object>> signatures = CoreStore.stored(binder.getObjectId(), "signatures");
        assertEquals(1, signatures.size());
        String signatureId = (String) signatures.get(0).get("id");
        // the document to sign holds its own copy of the page
        Object copy = signatures.get(0).get("first_page");
        assertTrue(!file.getFirstPage().getItemId().equals(copy));
        List<Map<String, Object>> signees = CoreStore.stored(binder.getObjectId(), "signee");
        assertEquals(1, signees.size());
        assertEquals("U1001", signees.get(0).get("user_id"));
        assertEquals(signatureId, signees.get(0).get("$parent"));

        Intent signing = shadowOf(app).peekNextStartedActivity();
        assertTrue(signing.getBooleanExtra("my_turn_to_sign", false));
        Activity signer = startNext();
        ActivityController<? extends Activity> signingScreen = screen;
        TextView cancel = (TextView) signer.findViewById(R.id.btn_left_text);
        assertTrue(cancel.isShown());
        assertEquals(pager.getString(R.string.Cancel), cancel.getText().toString());

        // a date field placed on the document's page is signed at once; Finish submits it
        waitASecond();
        ((ListView) tapForAField(signer).findViewById(R.id.lv_field)).performItemClick(null, 2, 2);
        waitASecond();
        assertEquals(1, elements().size());
        assertEquals(copy, elements().get(0).get("$parent"));
        TextView finish = (TextView) signer.findViewById(R.id.btn_right_text);
        assertEquals(pager.getString(R.string.Finish), finish.getText().toString());
        assertEquals(30, finishAndConfirm(signer, "@alert_dialog_param_message@", R.string.Do_you_want_to_save_and_submit));
        // leaving the signing screen ends sign mode for the next page view
        signingScreen.pause().stop().destroy();
    }

    @Test
    public void choosingBobAsSignerMakesARequestForHimAndTheTapAddsHisField() throws Exception {
        Navigator.navigateToPageView(main, binder, file.getFirstPage());
        Activity pager = startNext();
        ActivityController<? extends Activity> viewer = screen;
        pager.findViewById(R.id.page_sign).performClick();
        idle();
        assertTrue(clickText(pager.getWindow().getDecorView(), pager.getString(R.string.Select_Signer)));
        idle();
        Activity chooser = startNext();
        ListView signers = (ListView) chooser.findViewById(android.R.id.list);
        assertEquals("Bob Baker", ((Contact) signers.getAdapter().getItem(1)).getDisplayName());
        signers.performItemClick(null, 1, 1);
        idle();
        assertTrue(chooser.isFinishing());

        List<Map<String, Object>> signees = CoreStore.stored(binder.getObjectId(), "signee");
        assertEquals(1, signees.size());
        assertEquals("U1002", signees.get(0).get("user_id"));
        assertEquals(CoreStore.stored(binder.getObjectId(), "signatures").get(0).get("id"), signees.get(0).get("$parent"));
        waitASecond();
        Dialog fields = tapForAField(pager);
        assertEquals(pager.getString(R.string.ASSIGN), ((TextView) fields.findViewById(R.id.tv_title)).getText().toString());
        ((ListView) fields.findViewById(R.id.lv_field)).performItemClick(null, 0, 0);
        waitASecond();
        assertEquals(20, finishAndConfirm(pager, "@alert_dialog_param_title@", R.string.Do_you_want_to_confirm));
        assertEquals(1, elements().size());
        viewer.pause().stop().destroy();
    }

    /**
     * The clip recorder needs the device's media encoder, which the host lacks, so the recording
     * ends with the failure shown; the test records from the page's record button and then hands
     * the save screen a recorded file as the viewer does when a recording finishes. The saved clip
     * then plays from its card in the chat and from its page in the viewer, in the device's video
     * player.
     */
    @Test
    public void savesARecordedClipOfThePageAsANewFile() throws Exception {
        Navigator.navigateToPageView(main, binder, file.getFirstPage());
        Activity pager = startNext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pager.findViewById(R.id.page_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewFlipper toolbar = (ViewFlipper) pager.findViewById(R.id.page_detail_main_toolbar);
        assertEquals(1, toolbar.getDisplayedChild());
        pager.findViewById(R.id.page_rec_done).performClick();
        waitASecond();
        assertEquals(0, toolbar.getDisplayedChild());
        assertEquals(pager.getString(R.string.Recording_Belrazo_Clip_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        File recorded = new File(app.getCacheDir(), "clip.mp4");
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Bundle data = new Bundle();
        data.putLong("duration", 3000);
        data.putString("recordName", "Clip 12-16-2026");
        data.putString("path", recorded.getPath());
        EntityVO vo = new EntityVO();
        vo.setObjectId(binder.getObjectId());
        data.putParcelable("entity", Parcels.wrap(vo));
        UiUtils2.startActivityWithFragmentClass(pager, Navigator.getActivityClass(8), ClipPreviewSaveFragment.class, data);
        Activity preview = startNext();
        assertEquals("0:03 | 8 bytes", ((TextView) preview.findViewById(R.id.tv_info)).getText().toString());

        preview.findViewById(R.id.clip_save_button).performClick();
        idle();
        List<Map<String, Object>> files = CoreStore.stored(binder.getObjectId(), "files");
        assertEquals(2, files.size());
        assertEquals("Clip 12-16-2026", files.get(1).get("name"));
        assertEquals(70, CoreStore.stored(binder.getObjectId(), "pages").get(1).get("page_type"));
        assertTrue(preview.isFinishing());

        // the device's video player, in another package
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, video);
        ListView chat = (ListView) ConversationSteps.openFirstConversation((MainActivity) main).findViewById(R.id.lv_chat_content_list);
        View play = chat.findViewById(R.id.iv_video_play_btn);
        play.performClick();
        assertPlays(recorded);
        View card = play;
        while (card.getParent() != chat) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.layout_info_container).performClick();
        find(startNext().getWindow().getDecorView(), MediaPage.class).findViewById(R.id.btn_play).performClick();
        idle();
        assertPlays(recorded);
    }

    /** The app started the chooser for the device's player, to view the given file as a video. */
    private void assertPlays(File clip) {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing plays the clip", chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(clip), view.getData());
    }
}
