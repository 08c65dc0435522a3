/*
 * Screen contract the search presenter drives: it shows a feed and receives the mention, favorite,
 * contact and binder counts.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

/**
 *
 * Main global search view
 */
public interface GlobalSearchView2 extends BaseView {
    void showFeed(Feed event);

    void setMentionsCount(int mentionsCount);

    void setFavoritesCount(int favoritesCount);

    void setContactsCount(int contactsCount);

    void setBindersCount(int bindersCount);
}
