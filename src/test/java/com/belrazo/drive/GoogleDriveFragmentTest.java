package com.belrazo.drive;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.ui.appmenu.FileImportAdapter;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Google Drive source that a conversation's Files tab adds from: with no Play services on
 * this host the screen stays open and shows Play services' own error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveFragmentTest {

    @Test
    public void opensAndAsksForPlayServices() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example");
        BinderActivity chat = openFirstConversation(main);
        chat.findViewById(R.id.btn_files).performClick();
        idle();
        View files = chat.findViewById(R.id.files_container);
        files.findViewById(R.id.btn_add_file).performClick();
        idle();
        RecyclerView items = (RecyclerView) files.findViewById(R.id.add_file_recyclerView);
        FileImportAdapter adapter = (FileImportAdapter) items.getAdapter();
        int row = 0;
        while (adapter.getEntry(row).getStatusId() != 10) {
            row++;
        }
        items.scrollToPosition(row);
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 200);
        items.findViewHolderForAdapterPosition(row).itemView.performClick();

        MXFileBrowserActivity drive = open(MXFileBrowserActivity.class, nextStarted());
        assertFalse(drive.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drive.getString(R.string.common_google_play_services_unsupported_text,
                drive.getString(R.string.app_name)), shadowOf(dialog).getMessage().toString());
    }
}
