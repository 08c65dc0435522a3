/*
 * Presenter for the favorite-feeds search screen, adding unfavoriting and opening of a given feed.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.Presenter;

public interface SearchPresenter extends Presenter<SearchView, EntityBase> {
    void unfavoriteFeed(Feed feed);

    void jumpToFeed(Feed feed);
}
