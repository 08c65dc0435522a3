package com.belrazo.binder.ui.files;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.SelfUpdateTest;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.sdk.SecondDevice;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.Map;

/** Job 19: the files tab of a conversation makes a folder and opens it, and shows who signed or declined a signature request. */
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
            if (adapter.getItem(i).isNewFolderItem()) {
                row = i;
            }
        }
        list.scrollToPosition(row);
        layOut(screen);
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

    /** A folder opened and left again for the root is not reopened when the screen is recreated. */
    @Test
    public void theRootStaysShownWhenTheScreenIsRecreatedAfterLeavingAFolder() {
        MainActivity main = asAlice();
        String board = conversationWith("bob@portal.example").getBoardId();
        send("CREATE_FOLDER", board, "", "name", "Contracts");
        BinderActivity screen = openFirstConversation(main);
        screen.findViewById(R.id.btn_files).performClick();
        idle();
        tap(layOut(screen), "Contracts");
        idle();
        View files = screen.findViewById(R.id.files_container);
        assertEquals("Contracts", text(files, R.id.btn_folder_name));
        files.findViewById(R.id.btn_back_to_parent).performClick();
        idle();

        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        BinderActivity again = Robolectric.buildActivity(BinderActivity.class, screen.getIntent()).setup(state).get();
        idle();
        assertEquals("", text(again.findViewById(R.id.files_container), R.id.btn_folder_name));
    }

    /** Sends Alice's request to an item of the board, as the app's services send it. */
    private static JsonData send(String type, String board, String item, String... data) {
        return MeetRingTest.send(SdkProvider.getInstance(), MeetRingTest.request(type, board, item, data));
    }

    /** Lays the file list out so that its rows exist, and returns it. */
    private static View layOut(BinderActivity screen) {
        View files = screen.findViewById(R.id.files_container);
        RecyclerView list = (RecyclerView) files.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return files;
    }

    /** Alice's request to the given user to sign a file, with one field for that signer; returns the request. */
    private static String requestToSign(String board, String userId) {
        send("CREATE_FILE", board, "", "type", "whiteboard", "name", "Offer");
        String request = send("CREATE_BOARD_SIGNATURE", board, "",
                "original_file", (String) CoreStore.stored(board, "files").get(0).get("id")).getString("signature_id");
        String signee = send("CREATE_SIGNATURE_SIGNEE", board, request, "user_id", userId).getString("signee_id");
        String page = (String) CoreStore.stored(board, "signatures").get(0).get("first_page");
        String field = send("CREATE_PAGE_SIGNATURE_ELEMENT", board, page, "svg_tag", "<g/>").getString("element_id");
        send("ASSIGN_PAGE_SIGNATURE_ELEMENT", board, field, "signee_id", signee);
        return request;
    }

    /** The row of the conversation's signature request, under the files tab's Signature Files. */
    private static View signatureRow(BinderActivity screen) {
        screen.findViewById(R.id.btn_files).performClick();
        idle();
        tap(layOut(screen), screen.getString(R.string.Signature_Files));
        RecyclerView list = (RecyclerView) layOut(screen).findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((FileListAdapter) list.getAdapter()).getItem(i).isSignature()) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no signature request listed");
    }

    /** Sign Activities of the request, from its row's info menu. */
    private static Activity signActivities(BinderActivity screen, View row) {
        row.findViewById(R.id.iv_info).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (screen.getString(R.string.Sign_Activities).equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        return open(Navigator.getActivityClass(8), nextStarted());
    }

    @Test
    public void signActivitiesListWhoSignedARequest() {
        SelfUpdateTest.installDownloadProvider();
        MainActivity main = asAlice();
        String board = conversationWith("bob@portal.example").getBoardId();
        // Alice asks herself to sign a file, with one field for her, and signs it.
        send("SUBMIT_SIGNED_SIGNATURE_ELEMENTS", board, requestToSign(board, "U1001"));

        BinderActivity screen = openFirstConversation(main);
        Activity status = signActivities(screen, signatureRow(screen));
        assertEquals(screen.getString(R.string.Signed), text(status, R.id.tv_status));
    }

    /** Bob declines Alice's request with a reason, sent as the app's decline sends it. */
    @Test
    public void aDeclinedRequestReadsDeclinedWithItsReasonInTheChatAndFiles() {
        SelfUpdateTest.installDownloadProvider();
        SecondDevice bob = new SecondDevice("bob@portal.example", "bob-pass-2");
        MainActivity main = asAlice();
        String board = conversationWith("bob@portal.example").getBoardId();
        String request = requestToSign(board, "U1002");
        send("START_SIGNATURE", board, request);
        bob.sendToItem("DECLINE_SIGNATURE_ELEMENTS", board, request, "message", "Dates are wrong: the lease starts March 1");

        BinderActivity screen = openFirstConversation(main);
        ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        // after the file and the new-messages line, Bob's decline
        View decline = chat.getChildAt(2);
        assertEquals("Bob Baker", text(decline, R.id.tv_actor_name));
        assertEquals(screen.getString(R.string.Declined_to_sign_a_document), text(decline, R.id.tv_title));
        // the void request offers no Decline or Sign
        View row = signatureRow(screen);
        assertEquals(screen.getString(R.string.VOID), text(row, R.id.tv_file_status));
        assertEquals(false, row.findViewById(R.id.btn_decline).isShown());
        assertEquals(false, row.findViewById(R.id.btn_sign).isShown());
        Activity status = signActivities(screen, row);
        assertEquals(screen.getString(R.string.DECLINED), text(status, R.id.tv_status));
        assertEquals("\"Dates are wrong: the lease starts March 1\"", text(status, R.id.tv_decline_reason));
    }
}
