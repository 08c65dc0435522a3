/*
 * Contract for favorite-feed search: show feeds, open one feed, or close the screen.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SearchView extends BaseView {
    void showFeeds(List<Feed> feeds);

    void showFeed(Feed feed);

    void dismiss();
}
