/*
 * Declares a feed service tied to one entity by bind, whose listener hears of feeds added, updated
 * and removed; mention feeds are fetched through a Callback, and release ends use.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface FavoriteFeedsService extends AsyncCallbacks {
    void release();

    void retrieveMentionFeeds(Callback<List<Feed>> callback);

    <T extends EntityBase> void bind(T entity, FavoriteFeedsListener listener);

    interface FavoriteFeedsListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);
    }
}
