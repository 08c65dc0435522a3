package com.belrazo.binder.ui.files;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Job 19: the files tab of a conversation makes a folder and opens it. */
@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {

    @Test
    public void createsAFolderAndOpensIt() {
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        screen.findViewById(R.id.btn_files).performClick();
        idle();

        View files = screen.findViewById(R.id.files_container);
        RecyclerView list = (RecyclerView) files.findViewById(R.id.recyclerView);
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isPinned()) {
                row = i;
            }
        }
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("Contracts");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<Map<String, Object>> folders = CoreStore.stored(board.getBoardId(), "folders");
        assertEquals(1, folders.size());
        assertEquals("Contracts", folders.get(0).get("name"));
        assertEquals("Contracts", text(files, R.id.btn_folder_name));
    }
}
