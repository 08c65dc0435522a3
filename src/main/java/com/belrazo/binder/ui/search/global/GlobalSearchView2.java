package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

/**
 *
 * Main global search view
 */
public interface GlobalSearchView2 extends BaseView {
    void showFeed(Feed event);

    void setFeedCount(int feedCount);

    void setPendingCount(int pendingCount);

    /**
     * May be called several times per search, once as each query's results arrive.
     */
    void setTotalCount(int totalCount);

    void setUnreadCount(int unreadCount);
}
