package com.belrazo.binder.ui.fileimport;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.webnote.WebNoteTest.pickAddItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Job 18: a file of the device, picked through the chat's add menu and the system picker, is uploaded into the conversation. */
@RunWith(RobolectricTestRunner.class)
public class ImportIntoConversationTest {

    @Test
    public void uploadsTheLocalFilePickedInTheChat() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "budget.pdf");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[]{'%', 'P', 'D', 'F'});
        out.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        BinderActivity chat = openFirstConversation(main);
        pickAddItem(chat, 2);

        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        List<Map<String, Object>> files = CoreStore.stored(board.getBoardId(), "files");
        assertEquals(1, files.size());
        assertEquals("budget.pdf", files.get(0).get("name"));
        assertEquals(50, CoreStore.stored(board.getBoardId(), "pages").get(0).get("page_type"));
    }
}
