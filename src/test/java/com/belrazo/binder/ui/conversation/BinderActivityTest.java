package com.belrazo.binder.ui.conversation;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: a tap on a row of the list opens that conversation on its chat tab. */
@RunWith(RobolectricTestRunner.class)
public class BinderActivityTest {

    @Test
    public void opensTheConversationTappedInTheList() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);

        assertEquals("Bob Baker", text(screen, R.id.tv_title));
        assertEquals("2 members", text(screen, R.id.tv_members_count));
        ViewPager pages = (ViewPager) screen.findViewById(R.id.pager);
        assertTrue(((RadioButton) screen.findViewById(R.id.btn_chat)).isChecked());
        assertEquals(R.id.chat_container, pages.getChildAt(pages.getCurrentItem()).getId());

        screen.findViewById(R.id.btn_files).performClick();
        assertEquals(R.id.files_container, pages.getChildAt(pages.getCurrentItem()).getId());

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
