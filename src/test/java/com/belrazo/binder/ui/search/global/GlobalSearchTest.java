package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.FeedController;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Global search: binders by name, then what a binder holds, opened from the results. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    private static <T> AsyncCallbacks.Callback<T> into(final List<T> out) {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                out.add(value);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        };
    }

    /** A binder of the signed-in user with one message in it. */
    public static Userboard binderWithMessage(String name, String message) {
        List<Userboard> created = new ArrayList<>();
        new UserBinderManager().createBinder(name, into(created));
        SignedIn.idle();
        send(created.get(0), message);
        return created.get(0);
    }

    /** Sends a message in a binder of the signed-in user. */
    public static void send(Userboard binder, String message) {
        FeedManagerImpl feeds = new FeedManagerImpl();
        feeds.subscribeFeeds(binder.getInnerBinder(), new FeedController.FeedListener() {
            @Override
            public void onFeedsAdded(List<Feed> list) {
            }

            @Override
            public void onFeedsUpdated(List<Feed> list) {
            }

            @Override
            public void onFeedsDeleted(List<Feed> list) {
            }
        });
        feeds.loadFeeds(into(new ArrayList<Collection<Feed>>()));
        feeds.sendTextMessage(message, null, into(new ArrayList<Void>()));
        SignedIn.idle();
    }

    private static ListView binderResults(GlobalSearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof GlobalSearchFragment) {
                    return ((GlobalSearchFragment) tab).getListView();
                }
            }
        }
        throw new AssertionError("no binder results");
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((TreeNode) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens global search from the home screen and searches for the word. */
    private static GlobalSearchActivity searchFor(MainActivity main, String word) {
        main.findViewById(R.id.global_search_button).performClick();
        GlobalSearchActivity search = SignedIn.next(GlobalSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText(word);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.idle();
        return search;
    }

    @Test
    public void findsABinderAndTheMessageInItAndOpensIt() {
        MainActivity main = SignedIn.alice();
        Userboard budget = binderWithMessage("Budget 2027", "The budget is approved");
        binderWithMessage("Holidays", "See the budget thread");

        GlobalSearchActivity search = searchFor(main, "budget");

        ListView results = binderResults(search);
        int binderRow = rowOf(results, "Budget 2027");
        assertEquals(-1, rowOfOrMissing(results, "Holidays"));
        results.performItemClick(null, binderRow, 0);
        SignedIn.idle();

        int messageRow = rowOf(results, "Alice Archer: The budget is approved");
        assertTrue(messageRow > binderRow);
        results.performItemClick(null, messageRow, 0);
        SignedIn.idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(budget.getBoardId(), opened.getStringExtra("searched_binder_id"));
    }

    private static int rowOfOrMissing(ListView list, String title) {
        try {
            return rowOf(list, title);
        } catch (AssertionError e) {
            return -1;
        }
    }

    @Test
    public void findsMyContactsOnTheirTab() {
        MainActivity main = SignedIn.alice();
        ContactManager contacts = new ContactManager();
        contacts.init(SdkProvider.getSdk(), null);
        contacts.addContactByUserId("U1002", null);
        contacts.addContactByUserId("U1003", null);
        SignedIn.idle();

        main.findViewById(R.id.global_search_button).performClick();
        GlobalSearchActivity search = SignedIn.next(GlobalSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.msb_keyword);
        keyword.setText("bak");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.idle();

        TabLayout tabs = (TabLayout) search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Contacts) + " (1)", tabs.getTabAt(1).getText().toString());
        ListView found = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof ContactSearchFragment) {
                    found = ((ContactSearchFragment) tab).getListView();
                }
            }
        }
        rowOf(found, "Bob Baker");
        assertEquals(-1, rowOfOrMissing(found, "Carol Cole"));

        keyword.setText("a");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedIn.idle();
        assertTrue(rowOf(found, "Bob Baker") < rowOf(found, "Carol Cole"));
    }

    @Test
    public void titlesAFoundPageWithItsFileAndItsName() {
        MainActivity main = SignedIn.alice();
        Userboard minutes = binderWithMessage("Budget minutes", "Notes of the week");
        MeetRingTest.send(SdkProvider.getInstance(), "CREATE_FILE", minutes.getBoardId(), "type", "whiteboard", "name", "Week 12");
        String page = (String) CoreStore.stored(minutes.getBoardId(), "pages").get(0).get("id");
        MeetRingTest.send(SdkProvider.getInstance(), MeetRingTest.request("UPDATE_PAGE", minutes.getBoardId(), page, "new_name", "Budget plan"));

        GlobalSearchActivity search = searchFor(main, "budget");

        ListView results = binderResults(search);
        results.performItemClick(null, rowOf(results, "Budget minutes"), 0);
        SignedIn.idle();

        String label = search.getString(R.string.Page).replace(" %1$d", "");
        int pageRow = rowOf(results, label + " Week 12: Budget plan");
        assertEquals(TreeNode.ItemType.ItemBinderPage, ((TreeNode) results.getItemAtPosition(pageRow)).itemType);
    }
}
