package com.belrazo.binder.ui.webclip;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.webnote.WebNoteTest;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clip of a web page, snapped from the conversation's add menu, becomes an image file of the conversation; a bookmark of the page, a link file. */
@RunWith(RobolectricTestRunner.class)
public class WebClipTest {

    @Test
    public void snapsAnAreaOfThePageAsAnImageFile() {
        MainActivity main = asAlice();
        String board = conversationWith("bob@portal.example").getBoardId();
        WebNoteTest.pickAddItem(openFirstConversation(main), 7);
        WebClipActivity clip = open(WebClipActivity.class, nextStarted());
        // The host's WebView lays out to nothing: it gets the size a device would give it.
        View page = clip.findViewById(R.id.webview);
        page.setRight(480);
        page.setBottom(600);
        clip.findViewById(R.id.btnClip).performClick();

        // a touch on the crop frame selects its area, and the popup offers to snap it
        ViewGroup frame = (ViewGroup) clip.findViewById(R.id.clipFrameLayout);
        View crop = frame.getChildAt(frame.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnSnapArea).performClick();
        idle();

        assertEquals(10, CoreStore.stored(board, "pages").get(0).get("page_type"));
    }

    @Test
    public void bookmarksThePageAsALinkFile() {
        MainActivity main = asAlice();
        String board = conversationWith("bob@portal.example").getBoardId();
        WebNoteTest.pickAddItem(openFirstConversation(main), 7);
        WebClipActivity clip = open(WebClipActivity.class, nextStarted());
        EditText address = (EditText) clip.findViewById(R.id.txtAddress);
        address.setText("portal.example/agenda");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        clip.findViewById(R.id.btnBookmark).performClick();
        idle();

        assertEquals(60, CoreStore.stored(board, "pages").get(0).get("page_type"));
    }
}
