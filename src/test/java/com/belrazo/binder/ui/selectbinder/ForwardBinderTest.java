package com.belrazo.binder.ui.selectbinder;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.pickFromMenu;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 16: a chat message is copied to another conversation picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class ForwardBinderTest {

    @Test
    public void copiesAMessageToTheConversationPicked() {
        MainActivity main = asAlice();
        final Userboard[] project = new Userboard[1];
        new UserBinderManager().createBinder("Project", new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard value) {
                project[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(errorCode + " " + message);
            }
        });
        idle();
        conversationWith("bob@portal.example");
        BinderActivity chat = openFirstConversation(main);
        assertEquals("Bob Baker", text(chat, R.id.tv_title));
        ((TextView) chat.findViewById(R.id.et_input)).setText("Minutes attached");
        chat.findViewById(R.id.btn_send).performClick();
        idle();

        ListView feeds = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        pickFromMenu(feeds.getChildAt(0), "Copy to");
        MXStackActivity picker = open(MXStackActivity.class, nextStarted());
        ListView binders = (ListView) picker.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < binders.getChildCount(); i++) {
            if ("Project".equals(text(binders.getChildAt(i), R.id.title))) {
                row = i;
            }
        }
        assertTrue("Project is listed", row >= 0);
        View projectRow = binders.getChildAt(row);
        binders.performItemClick(projectRow, row, binders.getItemIdAtPosition(row));
        idle();

        assertTrue(picker.isFinishing());
        List<Map<String, Object>> copied = CoreStore.stored(project[0].getBoardId(), "comments");
        assertEquals(1, copied.size());
        assertEquals("Minutes attached", copied.get(0).get("text"));
    }
}
