package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.pickFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : ((TextView) ((android.view.ViewGroup) view).getChildAt(0)).getText().toString();
    }
}
