package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;

import java.util.Collection;
import java.util.List;

/**
 * Feed operations on a binder's feeds. Results come back asynchronously through the callbacks
 * passed in.
 */
public interface FeedController {
    void clearFeeds();

    Feed getFeed(String feedId);

    void loadFeeds(AsyncCallbacks.Callback<Collection<Feed>> cb);

    void loadUnreadFeeds(AsyncCallbacks.Callback<Collection<Feed>> cb);

    void unlinkFeed(String binderId, String feedId, AsyncCallbacks.Callback<Void> cb);

    void setFeedRank(Feed feed, int rank, AsyncCallbacks.Callback<Void> cb);

    void getFeedUrl(Feed feed, AsyncCallbacks.Callback<String> cb);

    void subscribeFeeds(Binder2 binder, FeedListener l);

    /**
     * Receives changes after subscribeFeeds. Each method gets a batch of feeds, not a single feed.
     */
    interface FeedListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsDeleted(List<Feed> feeds);
    }

    void moveFeed(String binderId, String path, AsyncCallbacks.Callback<Void> cb);

    /**
     * cancelUploadingFeed takes the Feed itself. unlinkFeed takes a binder id and a feed id instead.
     */
    void cancelUploadingFeed(Feed feed, AsyncCallbacks.Callback<Void> cb);

    void fetchFeedEntity(String feedId, String entityId, AsyncCallbacks.Callback<Todo2> cb);

    void postFeedMessage(Feed feed, String text, long eventTime, String reply,
            AsyncCallbacks.Callback<Void> cb);

    void setFeedStarred(Feed feed, boolean starred, AsyncCallbacks.Callback<Void> cb);

    void setFeedMuted(Feed feed, boolean muted, AsyncCallbacks.Callback<Void> cb);

    void shareFeed(Feed feed, Userboard user, Folder2 folder, AsyncCallbacks.Callback<Void> cb);

    void renameFeed(Feed feed, String eventId, String newName, AsyncCallbacks.Callback<Void> cb);
}
