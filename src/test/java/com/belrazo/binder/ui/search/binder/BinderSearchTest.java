package com.belrazo.binder.ui.search.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchTest;
import com.belrazo.binder.ui.vo.IconMenuItem;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search inside one conversation, from its title bar. */
@RunWith(RobolectricTestRunner.class)
public class BinderSearchTest {

    @Test
    public void findsTheMessagesOfTheOpenConversation() {
        MainActivity main = SignedIn.alice();
        Userboard budget = GlobalSearchTest.binderWithMessage("Budget 2027", "The budget is approved");
        GlobalSearchTest.binderWithMessage("Holidays", "See the budget thread");
        BinderActivity conversation = openSearch(main, budget);
        BinderSearchActivity search = SignedIn.next(BinderSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText("budget");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.idle();

        TabLayout tabs = (TabLayout) search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Messages) + " (1)", tabs.getTabAt(0).getText().toString());
        ListView messages = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof FeedSearchFragment) {
                    messages = ((FeedSearchFragment) tab).getListView();
                }
            }
        }
        int last = messages.getCount() - 1;
        assertEquals("Alice Archer: The budget is approved", ((TreeNode) messages.getItemAtPosition(last)).getTitle());
        assertEquals(TreeNode.ItemType.ItemBinderFeed, ((TreeNode) messages.getItemAtPosition(last)).itemType);

        messages.performItemClick(null, last, 0);
        SignedIn.idle();
        assertTrue(search.isFinishing());
        // The message opens in the conversation's chat.
        assertTrue(((RadioButton) conversation.findViewById(R.id.btn_chat)).isChecked());
    }

    @Test
    public void countsAMentionThatArrivesWhileSearching() {
        MainActivity main = SignedIn.alice();
        Userboard budget = GlobalSearchTest.binderWithMessage("Budget 2027", "@Alice Archer please check the budget");
        openSearch(main, budget);
        BinderSearchActivity search = SignedIn.next(BinderSearchActivity.class);
        SignedIn.idle();

        GlobalSearchTest.send(budget, "@Alice Archer the budget is approved");
        ListView shortcuts = (ListView) search.findViewById(R.id.main_search_result_listview);
        assertEquals(search.getString(R.string.Mentions) + "(2)", ((IconMenuItem) shortcuts.getItemAtPosition(0)).getTitle());
    }

    /** Opens the conversation and its search from the title bar; returns the conversation. */
    private static BinderActivity openSearch(MainActivity main, Userboard board) {
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(board);
        Navigator.navigateToBinder(main, vo);
        BinderActivity conversation = SignedIn.next(BinderActivity.class);
        conversation.findViewById(R.id.btn_todo).performClick();
        conversation.findViewById(R.id.btn_search).performClick();
        return conversation;
    }
}
