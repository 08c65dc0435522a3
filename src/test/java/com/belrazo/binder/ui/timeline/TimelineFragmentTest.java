package com.belrazo.binder.ui.timeline;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.pickFromMenu;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the main screen lists the conversations and keeps each row's last message current. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    @Test
    public void listsConversationsWithTheirLastMessage() {
        MainActivity main = asAlice();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());

        Userboard conversation = conversationWith("bob@portal.example");
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        assertEquals("Bob Baker", text(list.getChildAt(0), R.id.text2));
        assertEquals("All", text(main.findViewById(R.id.header_view), R.id.binder_filter));

        FeedManagerImpl feeds = new FeedManagerImpl();
        feeds.subscribeFeeds(conversation.getInnerBinder(), null);
        feeds.sendTextMessage("See you at noon", null, null);
        idle();
        assertEquals("Alice: See you at noon", text(list.getChildAt(0), R.id.info));
    }

    @Test
    public void favouritesAndMutesAConversationFromItsRow() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example");
        ListView list = (ListView) main.findViewById(android.R.id.list);

        pickFromMenu(list.getChildAt(0), "Favorite");
        assertTrue(conversation.isFavorite());
        pickFromMenu(list.getChildAt(0), "Unfavorite");
        assertFalse(conversation.isFavorite());

        pickFromMenu(list.getChildAt(0), main.getString(R.string.notification_off));
        assertTrue(conversation.isNotificationOff());
    }
}
