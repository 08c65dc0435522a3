/*
 * Loads mention feeds for a bound entity and groups them by calendar day for the mentions view.
 * bindModel must run first to pick a provider. attachView then shows progress and requests the
 * feeds, and the callback regroups, sorts and pushes them to the view. Days come newest first, and
 * so do feeds within a day.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FavoriteFeedsService;
import com.belrazo.binder.model.service.MentionFeedHandler;
import com.belrazo.binder.model.service.MentionFeedLoader;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
public class MentionedMePresenterImpl implements FavoriteFeedsService.FavoriteFeedsListener, MentionedMePresenter {
    private static final String TAG = MentionedMePresenterImpl.class.getSimpleName();

    private MentionedMeView view;
    /**
     * Source of mention feeds, chosen in bindModel. It is null before binding and after destroy,
     * and then attachView requests nothing.
     */
    private FavoriteFeedsService provider;
    private Comparator<Date> dateComparator;
    private Comparator<FeedWrapper> feedComparator;

    /**
     * Kept across attachView calls and cleared and refilled on each load. These are the same
     * objects the view and adapter receive.
     */
    private Map<Date, List<FeedWrapper>> feedsByDate = new HashMap<>();
    private List<Date> dates = new ArrayList<>();

    @Override
    public void bindModel(EntityBase object) {
        // A Binder2 gets a MentionFeedLoader and any other entity gets a MentionFeedHandler. The
        // presenter registers as listener, but its add, update and remove callbacks do nothing.
        if (object instanceof Binder2) {
            this.provider = new MentionFeedLoader();
        } else {
            this.provider = new MentionFeedHandler();
        }
        this.provider.bind(object, this);
    }

    @Override
    public void destroy() {
        if (null != provider) {
            provider.release();
            provider = null;
        }
    }

    /**
     * Appends each feed to the list for its day, creating the day entry the first time it appears.
     * Days are recorded in first-seen order, and the caller sorts them afterwards. A null list is
     * logged and leaves both collections unchanged.
     */
    private void groupFeeds(List<FeedWrapper> feeds) {
        if (null == feeds) {
            Log.w(TAG, "prepareData(), no feeds!!");
            return;
        }

        Date date;
        for (FeedWrapper feed : feeds) {
            long timestamp = feed.getFeed().getCreatedTime();
            date = new Date(timestamp);
            // Truncating to midnight in the default time zone gives every feed from one day the
            // same key. Feeds created at 09:15 and 17:40 on the same day both map to that day's
            // 00:00 Date, and Dates are equal by millisecond value.
            Date groupDate = DateUtils.truncate(date, Calendar.DATE);
            // contains uses Date equality, so each day is listed only once.
            if (!dates.contains(groupDate)) {
                dates.add(groupDate);
            }

            List<FeedWrapper> feedsAtSameDate = feedsByDate.get(groupDate);
            if (null == feedsAtSameDate) {
                feedsAtSameDate = new ArrayList<>();
                feedsByDate.put(groupDate, feedsAtSameDate);
            }
            feedsAtSameDate.add(feed);
        }
    }

    /**
     * Both orders are newest first.
     */
    private void createComparators() {
        dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                // The arguments are swapped to reverse the natural order.
                return rhs.compareTo(lhs);
            }
        };

        feedComparator = new Comparator<FeedWrapper>() {
            @Override
            public int compare(FeedWrapper lhs, FeedWrapper rhs) {
                Feed feed1 = lhs.getFeed();
                Feed feed2 = rhs.getFeed();
                long timestamp1 = feed1.getCreatedTime();
                long timestamp2 = feed2.getCreatedTime();
                // An explicit comparison avoids the overflow of casting a long difference to int.
                // For example, 200 versus 100 returns -1, so the feed at 200 comes first.
                return timestamp1 > timestamp2 ? -1 : timestamp1 < timestamp2 ? 1 : 0;
            }
        };
    }

    @Override
    public void attachView(MentionedMeView view) {
        this.view = view;
        // The comparators are built before the request, so they exist when the callback sorts.
        createComparators();
        if (null != this.view) {
            this.view.showProgress();
        }
        if (null != provider) {
            provider.retrieveMentionFeeds(new AsyncCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    this.onFeedsLoaded(response);
                }

                public void onFeedsLoaded(List<Feed> feeds) {
                    List<FeedWrapper> feedList = FeedWrapper.ofList(feeds);
                    for (FeedWrapper feed : feedList) {
                        // The sorting flag is set on each feed while grouping and sorting run, and
                        // cleared below once the lists are in order.
                        feed.getFeed().setSorting(true);
                    }
                    // Cleared in place rather than replaced, so the adapter already holding these
                    // objects sees the new contents. showFeeds then triggers the redraw.
                    feedsByDate.clear();
                    dates.clear();
                    groupFeeds(feedList);
                    Collections.sort(dates, dateComparator);
                    Collection<List<FeedWrapper>> feedsInEachDate = feedsByDate.values();
                    for (List<FeedWrapper> dayFeeds : feedsInEachDate) {
                        Collections.sort(dayFeeds, feedComparator);
                    }
                    for (FeedWrapper feed : feedList) {
                        feed.getFeed().setSorting(false);
                    }
                    // Results are not shown if the view detached in the meantime, though the
                    // collections are still refilled.
                    if (null != MentionedMePresenterImpl.this.view) {
                        MentionedMePresenterImpl.this.view.showFeeds(feedsByDate, dates);
                        MentionedMePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure, the progress indicator is hidden and the data already shown
                    // stays as it was.
                    Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                    if (null != MentionedMePresenterImpl.this.view) {
                        MentionedMePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        // Only the view reference is dropped, and the provider stays bound until destroy.
        view = null;
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
    }
}
