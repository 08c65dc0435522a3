package com.belrazo.binder.ui.appmenu;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.webnote.WebNoteTest.pickAddItem;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.StatusItem;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the apps screen that the add menu's "More" opens turns an app of the add menu off. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private static boolean offers(BinderActivity chat, int action) {
        FileImportAdapter menu = (FileImportAdapter) ((RecyclerView) chat.findViewById(R.id.add_file_recyclerView)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getEntry(i).getStatusId() == action) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void turnsTheNoteAppOffInTheAddMenu() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example");
        BinderActivity chat = openFirstConversation(main);
        assertTrue(offers(chat, 4));
        pickAddItem(chat, 18);

        MXStackActivity apps = open(MXStackActivity.class, nextStarted());
        ListView list = (ListView) apps.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((StatusItem) list.getItemAtPosition(i)).getStatusId() == 4) {
                assertTrue(((StatusItem) list.getItemAtPosition(i)).isEnabled());
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        apps.findViewById(R.id.btn_right_text).performClick();
        idle();

        assertTrue(apps.isFinishing());
        assertFalse(offers(chat, 4));
        assertTrue(offers(chat, 2));
    }
}
