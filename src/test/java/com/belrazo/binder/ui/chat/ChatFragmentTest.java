package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.pickFromMenu;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.webnote.WebNoteTest.pickAddItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.SelfUpdateTest;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Job 11: read and send messages in a conversation; edit, favourite and delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void sendsEditsFavouritesAndDeletesAMessage() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        TextView input = (TextView) screen.findViewById(R.id.et_input);
        input.setText("Hello Bob");
        screen.findViewById(R.id.btn_send).performClick();
        idle();

        ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        View row = chat.getChildAt(0);
        assertEquals("Hello Bob", text(row, R.id.tv_talk_content_flex));
        assertEquals("Alice Archer", text(row, R.id.tv_actor_name));
        Feed sent = conversation.getInnerBinder().getLastFeed();
        assertEquals("Hello Bob", sent.getComment().getText());
        assertEquals("", input.getText().toString());

        pickFromMenu(row, "Edit");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit_chat).getVisibility());
        assertEquals("Hello Bob", input.getText().toString());
        input.setText("Hello Bob, how are you?");
        screen.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals("Hello Bob, how are you?", sent.getComment().getText());
        assertEquals("Hello Bob, how are you?", text(chat.getChildAt(0), R.id.tv_talk_content_flex));

        pickFromMenu(chat.getChildAt(0), "Favorite");
        assertTrue(sent.isFavorite());

        pickFromMenu(chat.getChildAt(0), "Delete");
        assertEquals(0, chat.getCount() - chat.getFooterViewsCount());
        assertNull(sent.getComment());
    }

    /** A list whose last item is empty shows every item, and a message with a [list] never closed shows. */
    @Test
    public void showsAListWithAnEmptyLastItemAndAnUnclosedListTag() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        TextView input = (TextView) screen.findViewById(R.id.et_input);
        ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        input.setText("[list][*]milk[*]eggs[*][/list]");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("\n\u2022 milk\n\u2022 eggs\n\u2022", text(chat.getChildAt(0), R.id.tv_talk_content_flex));
        input.setText("Use the [list] tag");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("Use the \ntag", text(chat.getChildAt(1), R.id.tv_talk_content_flex));
    }

    /** A voice message held for 0.9 s (the core measures the take) is sent. */
    @Test
    public void sendsAVoiceMessageHeldForUnderASecond() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        recordVoice(screen, "900");

        List<Map<String, Object>> comments = CoreStore.stored(conversation.getBoardId(), "comments");
        assertEquals(1, comments.size());
        assertEquals(900L, comments.get(0).get("media_duration"));
    }

    /** A microphone that can't be opened sends nothing, and its recorder is released. */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aMicrophoneThatCantBeOpenedSendsNothing() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        recordVoice(screen, "0");

        assertTrue(CoreStore.stored(conversation.getBoardId(), "comments").isEmpty());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMicrophone.last.getState());
    }

    /** A microphone another app holds: choosing it as the audio source fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        static BusyMicrophone last;

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            last = this;
            throw new RuntimeException("setAudioSource failed.");
        }
    }

    /** A voice message's card shows its length, also where the clock is half an hour off the hour. */
    @Test
    public void aVoiceMessageShowsItsLengthInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity main = asAlice();
            conversationWith("bob@portal.example");
            BinderActivity screen = openFirstConversation(main);
            recordVoice(screen, "65000");

            ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
            assertEquals("1:05", text(chat.getChildAt(0), R.id.tv_timer_counter));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A file card's "…" menu copies the file to another conversation, flags it and deletes it. */
    @Test
    public void aFileCardsMenuCopiesFavouritesAndDeletesIt() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "budget.pdf");
        Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        SelfUpdateTest.installDownloadProvider();
        MainActivity main = asAlice();
        Userboard carol = conversationWith("carol@portal.example");
        Userboard bob = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        pickAddItem(screen, 2);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        View card = chat.getChildAt(0);

        pickFromCardMenu(card, "Copy to");
        MXStackActivity picker = open(MXStackActivity.class, nextStarted());
        ListView binders = (ListView) picker.findViewById(android.R.id.list);
        int row = 0;
        while (!"Carol Cole".equals(text(binders.getChildAt(row), R.id.title))) {
            row++;
        }
        binders.performItemClick(binders.getChildAt(row), row, binders.getItemIdAtPosition(row));
        idle();
        tap(picker.getWindow().getDecorView(), "Copy here");
        assertEquals("budget.pdf", CoreStore.stored(carol.getBoardId(), "files").get(0).get("name"));
        BinderActivity copied = openFirstConversation(main);
        assertEquals("Carol Cole", text(copied.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("budget.pdf", text(((ListView) copied.findViewById(R.id.lv_chat_content_list)).getChildAt(0), R.id.tv_title));

        pickFromCardMenu(card, "Favorite");
        main.findViewById(R.id.btn_favorite).performClick();
        MXStackActivity favorites = open(MXStackActivity.class, nextStarted());
        View flagged = ((ListView) favorites.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals("Alice Archer added a file: budget.pdf", text(flagged, R.id.content));

        pickFromCardMenu(card, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, chat.getCount() - chat.getFooterViewsCount());
        pickFromCardMenu(card, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, chat.getCount() - chat.getFooterViewsCount());
        assertTrue(CoreStore.stored(bob.getBoardId(), "files").isEmpty());
    }

    /** Taps a card's "…" button and picks an item of the menu that opens, by its title. */
    /** Holds the voice button for 900 ms with the microphone allowed; the take lasts durationMillis. */
    private static void recordVoice(BinderActivity screen, String durationMillis) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "take";
            }
        });
        ShadowMediaMetadataRetriever.addMetadata("take", MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);

        View voice = screen.findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    private static void pickFromCardMenu(View card, String title) {
        card.findViewById(R.id.iv_extra_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.getItem(i).getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : ((TextView) ((android.view.ViewGroup) view).getChildAt(0)).getText().toString();
    }
}
