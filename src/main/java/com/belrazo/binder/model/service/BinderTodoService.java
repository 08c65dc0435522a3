package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface BinderTodoService extends AsyncCallbacks {

    public void release();

    /**
     * Get all favorite feeds.
     *
     * @param callback The listener.
     */
    public void retrieveFavoriteFeeds(Callback<List<Feed>> callback);


    /**
     * Subscribes to get notification about favorite feeds of the entity.
     *
     * @param entity   The entity to subscribe
     * @param listener The listener to receive updates.
     */
    public <T extends EntityBase> void subscribe(T entity, TodoListener listener);

    /**
     * Unfavorites a feed.
     *
     * @param feed     The feed to unfavorite
     * @param callback The callback
     */
    public void unfavoriteFeed(Feed feed, Callback<Void> callback);

    /**
     * Interface definition of callbacks to be invoked when favorite feeds change.
     */
    public interface TodoListener {
        /**
         * Callback method to be invoked when favorite feed(s) is added.
         *
         * @param addedFeeds The feed(s) which has been added.
         */
        public void onFavoritesAdded(List<Feed> addedFeeds);

        /**
         * Callback method to be invoked when favorite feed(s) is updated.
         *
         * @param updatedFeeds The feed(s) which has been updated.
         */
        public void onFavoritesUpdated(List<Feed> updatedFeeds);

        /**
         * Callback method to be invoked when favorite feed(s) is removed.
         *
         * @param deletedFeeds The feed(s) which has been removed.
         */
        public void onFavoritesDeleted(List<Feed> deletedFeeds);
    }
}
