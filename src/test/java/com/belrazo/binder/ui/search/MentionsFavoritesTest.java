package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchTest;
import com.belrazo.binder.ui.vo.FeedWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The main screen's mentions and favourites: the messages that name the user, and those flagged. */
@RunWith(RobolectricTestRunner.class)
public class MentionsFavoritesTest {

    private static String text(Object row) {
        return ((FeedWrapper) row).getFeed().getComment().getText();
    }

    @Test
    public void listsTheMessagesThatMentionMeAndThoseIFlagged() {
        MainActivity main = SignedIn.alice();
        Userboard budget = GlobalSearchTest.binderWithMessage("Budget 2027", "@Alice Archer please check the budget");
        Userboard holidays = GlobalSearchTest.binderWithMessage("Holidays", "See you in May");
        new FeedManagerImpl().setFeedStarred(holidays.getInnerBinder().getLastFeed(), true, null);
        SignedIn.idle();
        // Later messages leave the lists showing the message that was mentioned or flagged.
        GlobalSearchTest.send(budget, "The budget is approved");
        GlobalSearchTest.send(holidays, "Holiday rota for May");

        main.findViewById(R.id.btn_mentionme).performClick();
        MXStackActivity mentions = SignedIn.next(MXStackActivity.class);
        ExpandableListAdapter byDate = ((ExpandableListView) mentions.findViewById(android.R.id.list))
                .getExpandableListAdapter();
        assertEquals(1, byDate.getGroupCount());
        assertEquals(1, byDate.getChildrenCount(0));
        assertEquals("@Alice Archer please check the budget", text(byDate.getChild(0, 0)));

        main.findViewById(R.id.btn_favorite).performClick();
        MXStackActivity favorites = SignedIn.next(MXStackActivity.class);
        ListView flagged = (ListView) favorites.findViewById(android.R.id.list);
        assertEquals(1, flagged.getCount());
        assertEquals("See you in May", text(flagged.getItemAtPosition(0)));

        // A flagged message opens in its conversation, through the main screen.
        flagged.performItemClick(flagged.getChildAt(0), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(holidays.getBoardId(), opened.getStringExtra("searched_binder_id"));

        // Remove in the row's context menu (group 10, item 100) takes the message off the list.
        RoboMenuItem remove = new RoboMenuItem(100) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(flagged, 0, 0);
            }
        };
        remove.setGroupId(10);
        favorites.getSupportFragmentManager().getFragments().get(0).onContextItemSelected(remove);
        SignedIn.idle();
        assertEquals(0, flagged.getCount());
    }

    @Test
    public void showsThePageCommentThatMentionsMe() {
        MainActivity main = SignedIn.alice();
        Userboard plans = GlobalSearchTest.binderWithMessage("Plans", "Here is the plan");
        Results results = new Results();
        FeedUploadInteractorImpl upload = new FeedUploadInteractorImpl();
        upload.setBinder(plans.getInnerBinder());
        upload.createWhiteboardFile(null, 600, 800, "board", results.<BinderFile>collect());
        PageElementManager page = new PageElementManager();
        page.setListener(((BinderFile) results.last()).getFirstPage(), null);
        page.createComment("@Alice Archer see this page", null, 0, null);
        SignedIn.idle();

        main.findViewById(R.id.btn_mentionme).performClick();
        MXStackActivity mentions = SignedIn.next(MXStackActivity.class);
        ExpandableListView list = (ExpandableListView) mentions.findViewById(android.R.id.list);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("@Alice Archer see this page", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    /** Closing the favourites frees the audio player of its list, so no audio plays on. */
    @Test
    public void closingTheFavoritesReleasesTheirAudioPlayer() {
        MainActivity main = SignedIn.alice();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main.findViewById(R.id.btn_favorite).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MXStackActivity> favorites = Robolectric.buildActivity(MXStackActivity.class, open).setup();
        favorites.get().findViewById(R.id.btn_right_text).performClick();
        assertTrue(favorites.get().isFinishing());
        favorites.pause().stop().destroy();

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
