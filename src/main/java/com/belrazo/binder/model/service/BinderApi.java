package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

/**
 * Interface declaration of Binder related API
 */
public interface BinderApi extends AsyncCallbacks {
    void refresh();

    /**
     * Listener passed to fetchBinderDetails. Feed and file callbacks each take a list, so one call
     * can report several items.
     */
    public interface BinderListener {
        void onStart();
        void onFeedsLoaded(List<Feed> feeds);

        void onRefreshStart();
        void onFeedsUpdated(List<Feed> feeds);
        void onComplete();

        void onFeedsAdded(List<Feed> feeds);

        void onFilesAdded(List<TodoReference> bFiles);
        void onFilesUpdated(List<TodoReference> files);
        void onFilesDeleted(List<TodoReference> files);
    }

    /**
     * The binder id is a long here, while retrieveBinder takes a String id.
     */
    void deleteBinderById(long binderId, AsyncCallbacks.Callback<Void> callback);
    void clearBinders(AsyncCallbacks.Callback<Void> callback);
    void updateBinder(ChatMessage binder, AsyncCallbacks.Callback<Void> callback);
    void updateBinderTitle(ChatMessage binder, String content, AsyncCallbacks.Callback<Void> callback);
    void updateBinderInfo(Contact binder, AsyncCallbacks.Callback<Void> callback);
    void updateFeedItem(TodoReference feed, AsyncCallbacks.Callback<Void> callback);
    void fetchBinderDetails(Todo2 binder, BinderListener callback);
    void updateMember(Userboard binder, AsyncCallbacks.Callback<Void> callback);
    void reorderBinders(List<EntityBase> binders, AsyncCallbacks.Callback<Void> callback);
    void renameBinder(String name, AsyncCallbacks.Callback<Void> callback);
    void removeFeed(String todoId, AsyncCallbacks.Callback<Void> callback);
    void retrieveBinder(String binderId, AsyncCallbacks.Callback<ChatMessage> callback);

    /**
     * Each setter takes a flag, so one method switches the setting both on and off.
     */
    void setNotificationsEnabled(boolean enable, AsyncCallbacks.Callback<Void> callback);
    void setArchived(boolean archived, AsyncCallbacks.Callback<Void> callback);
    /**
     * The feed id is a long, matching deleteBinderById rather than the String ids used elsewhere.
     */
    void markBinderRead(long feedID, AsyncCallbacks.Callback<Void> callback);

    void retrieveFeeds(AsyncCallbacks.Callback<List<Feed>> callback);
    void retrieveBinderFiles(AsyncCallbacks.Callback<List<TodoReference>> callback);
}
