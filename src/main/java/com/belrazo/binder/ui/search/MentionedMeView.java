/*
 * Contract for the mentions screen: it takes feeds grouped by day and the list that fixes day
 * order.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.FeedWrapper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MentionedMeView extends BaseView {
    void showFeeds(Map<Date, List<FeedWrapper>> feedsByDate, List<Date> dates);
}
