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

    Feed createVoiceMessageFeed(String filePath);

    void loadFeeds(AsyncCallbacks.Callback<Collection<Feed>> cb);

    void loadUnreadFeeds(AsyncCallbacks.Callback<Collection<Feed>> cb);

    void createInstantComment(String text, String richText, AsyncCallbacks.Callback<Void> cb);

    void setFeedStatus(Feed feed, int status, AsyncCallbacks.Callback<Void> cb);

    void createWebappToken(Feed feed, AsyncCallbacks.Callback<String> cb);

    void subscribeFeeds(Binder2 binder, FeedListener l);

    /**
     * Receives changes after subscribeFeeds. Each method gets a batch of feeds, not a single feed.
     */
    interface FeedListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsDeleted(List<Feed> feeds);
    }

    void sendTextMessage(String text, String richText, AsyncCallbacks.Callback<Void> cb);

    /**
     * Cancels the upload of the feed's file, if it has one.
     */
    void cancelUploadingFeed(Feed feed, AsyncCallbacks.Callback<Void> cb);

    void createTodo(String name, String description, AsyncCallbacks.Callback<Todo2> cb);

    void sendVoiceMessage(Feed feed, String voiceFilePath, long voiceFileDuration, String text,
            AsyncCallbacks.Callback<Void> cb);

    void setFeedStarred(Feed feed, boolean starred, AsyncCallbacks.Callback<Void> cb);

    void deleteFeed(Feed feed, boolean withResource, AsyncCallbacks.Callback<Void> cb);

    void copyFeedResource(Feed feed, Userboard targetBoard, Folder2 targetFolder, AsyncCallbacks.Callback<Void> cb);

    void updateTextMessage(Feed feed, String text, String richText, AsyncCallbacks.Callback<Void> cb);
}
