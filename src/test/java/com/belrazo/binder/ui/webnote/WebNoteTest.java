package com.belrazo.binder.ui.webnote;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idleUntil;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.appmenu.FileImportAdapter;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Job 20: a web note written in the editor that the chat's add menu opens becomes a file of the
 * conversation that opens showing its text; an editor left empty adds none.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNoteTest {

    /** Taps the add menu item of the given action of the open conversation. */
    public static void pickAddItem(BinderActivity chat, int action) {
        chat.findViewById(R.id.iv_addbutton).performClick();
        idle();
        pickItem((RecyclerView) chat.findViewById(R.id.add_file_recyclerView), action);
    }

    /** Taps the item of the given action in an add menu's list. */
    public static void pickItem(RecyclerView items, int action) {
        FileImportAdapter adapter = (FileImportAdapter) items.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getEntry(i).getStatusId() == action) {
                items.scrollToPosition(i);
                items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                items.layout(0, 0, 480, 200);
                items.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no add menu item " + action);
    }

    @Test
    public void savesTheNoteAsAFileOfTheConversationThatOpensWithItsText() throws Exception {
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        BinderActivity chat = openFirstConversation(main);
        pickAddItem(chat, 4);

        WebNoteActivity editor = open(WebNoteActivity.class, nextStarted());
        WebView page = (WebView) editor.findViewById(R.id.cw_wv_editor);
        Object script = shadowOf(page).getJavascriptInterface("HtmlEditor");
        editor.findViewById(R.id.btn_right_text).performClick();
        ((WEditorFragment.CWJavaScriptInterface) script).saveHtml("<p>Agenda for Monday</p>");
        idle();

        assertTrue(editor.isFinishing());
        List<Map<String, Object>> files = CoreStore.stored(board.getBoardId(), "files");
        assertEquals(1, files.size());
        assertEquals("Agenda for Monday", files.get(0).get("name"));
        assertEquals(20, CoreStore.stored(board.getBoardId(), "pages").get(0).get("page_type"));

        final ListView rows = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 1;
            }
        });
        rows.getChildAt(0).findViewById(R.id.layout_info_container).performClick();
        PagerActivity viewer = open(PagerActivity.class, nextStarted());
        WebView shown = (WebView) viewer.findViewById(R.id.webview);
        assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("<p>Agenda for Monday</p>"));
    }

    @Test
    public void closesWithoutAFileWhenNothingWasWritten() {
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        pickAddItem(openFirstConversation(main), 4);

        WebNoteActivity editor = open(WebNoteActivity.class, nextStarted());
        Object script = shadowOf((WebView) editor.findViewById(R.id.cw_wv_editor)).getJavascriptInterface("HtmlEditor");
        editor.findViewById(R.id.btn_right_text).performClick();
        ((WEditorFragment.CWJavaScriptInterface) script).saveHtml("<p></p>");
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(0, CoreStore.stored(board.getBoardId(), "files").size());
    }

    @Test
    public void insertsALinkFromTheLinkDialogAfterTheEditorIsRecreated() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example");
        pickAddItem(openFirstConversation(main), 4);

        ActivityController<WebNoteActivity> editor = Robolectric.buildActivity(WebNoteActivity.class, nextStarted()).setup();
        editor.get().findViewById(R.id.cw_btn_link).performClick();
        idle();
        editor.recreate();
        idle();
        View dialog = editor.get().getSupportFragmentManager().findFragmentByTag("link_edit_dialog").getView();
        ((EditText) dialog.findViewById(R.id.cw_et_link_url)).setText("portal.example/agenda");
        dialog.findViewById(R.id.cw_btn_insert).performClick();

        WebView page = (WebView) editor.get().findViewById(R.id.cw_wv_editor);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("http://portal.example/agenda"));
    }

    @Test
    public void savesANoteWhoseOnlyChangeIsFormatting() {
        Bundle args = new Bundle();
        args.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
        args.putString("title", "Agenda");
        args.putString("action_content", "<p>Agenda for Monday</p>");
        WebNoteActivity editor = open(WebNoteActivity.class, new Intent(asAlice(), WebNoteActivity.class)
                .putExtra("primary_fragment_clazz", WEditorFragment.class.getName())
                .putExtra("primary_fragment_args", args));
        Object script = shadowOf((WebView) editor.findViewById(R.id.cw_wv_editor)).getJavascriptInterface("HtmlEditor");
        editor.findViewById(R.id.btn_right_text).performClick();
        ((WEditorFragment.CWJavaScriptInterface) script).saveHtml(
                "<html><head></head><body contenteditable=\"true\"><p><b>Agenda for Monday</b></p></body></html>");
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
