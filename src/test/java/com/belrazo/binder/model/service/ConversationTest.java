package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.model.SyncStatuses.SyncState;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationTest {
    private final Results results = new Results();

    @Test
    public void createsConversationAndPostsCommentThatEntitiesReadBack() {
        SignedIn.startSdk();
        SignedIn.withService("alice@portal.example", "alice-pass-1");

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@portal.example"));
        new UserBinderManager().startConversation(invitees, true, results.<Userboard>collect());
        Userboard conversation = (Userboard) results.last();
        assertEquals(2, conversation.getTotalMembers());
        assertTrue(conversation.isJoined());

        Binder2 binder = conversation.getInnerBinder();
        BoardManager board = new BoardManager(binder);
        board.loadBinder(conversation, results.<SyncState>collect());
        assertEquals(SyncState.UPTODATE, results.last());
        assertTrue(binder.isConversation());
        assertEquals("Alice", binder.getOwner().getFirstName());

        FeedManagerImpl feeds = new FeedManagerImpl();
        final List<Feed> added = new ArrayList<>();
        feeds.subscribeFeeds(binder, new FeedController.FeedListener() {
            @Override
            public void onFeedsAdded(List<Feed> list) {
                added.addAll(list);
            }

            @Override
            public void onFeedsUpdated(List<Feed> list) {
            }

            @Override
            public void onFeedsDeleted(List<Feed> list) {
            }
        });
        feeds.loadFeeds(results.<Collection<Feed>>collect());
        assertEquals(0, ((Collection<?>) results.last()).size());
        feeds.sendTextMessage("Hello Bob", null, results.<Void>collect());
        results.last();

        assertEquals(1, added.size());
        assertEquals("Hello Bob", added.get(0).getComment().getText());
        assertEquals("Alice", added.get(0).getComment().getActor().getFirstName());
        assertEquals("Hello Bob", binder.getLastFeed().getComment().getText());
    }
}
