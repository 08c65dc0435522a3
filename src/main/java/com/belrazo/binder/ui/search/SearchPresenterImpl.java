/*
 * Loads an entity's favorite feeds for the search view and supplies row titles to
 * FeedSearchAdapter. bindModel picks a loader and whether the context is personal, and attachView
 * fetches the feeds and hands them to the view. The personal flag also decides the title format
 * and how jumpToFeed opens a feed.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.BinderTodoService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FavoriteFeedHandler;
import com.belrazo.binder.model.service.FavoriteFeedLoader;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.util.Log;

import java.util.List;

public class SearchPresenterImpl implements SearchPresenter, FeedSearchAdapter.FeedDataProvider {
    private static final String TAG = SearchPresenterImpl.class.getSimpleName();

    private SearchView view;
    private BinderTodoService loader;

    /**
     * False for a Binder2 model and true for any other entity, set in bindModel.
     */
    private boolean isPersonal;

    @Override
    public void bindModel(EntityBase data) {
        // Any earlier loader is released before it is replaced, so rebinding does not leave it
        // subscribed.
        if (loader != null) {
            loader.release();
        }
        if (data instanceof Binder2) {
            isPersonal = false;
            loader = new FavoriteFeedLoader();
        } else {
            isPersonal = true;
            loader = new FavoriteFeedHandler();
        }
        // Subscribes with no listener, so this presenter receives feeds only through
        // retrieveFavoriteFeeds.
        loader.subscribe(data, null);
    }

    @Override
    public void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public void attachView(SearchView view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }

        if (loader != null) {
            loader.retrieveFavoriteFeeds(new AsyncCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    // The view gets the loader's list unchanged, with no grouping or sorting here.
                    if (SearchPresenterImpl.this.view != null) {
                        SearchPresenterImpl.this.view.showFeeds(response);
                        SearchPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (SearchPresenterImpl.this.view != null) {
                        SearchPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public String getFeedTitle(Context context, FeedWrapper feed) {
        Feed feedObj = feed.getFeed();
        // Personal titles show the actor and the feed title. Otherwise the title is the actor plus
        // the feed timestamp with date, year and time. Both parts are joined by a bullet padded
        // with two spaces.
        return isPersonal ? String.format("%s  \u2022  %s", FeedTextUtils.getFeedActorName(feedObj), BinderUiUtils.getFeedTitle(feedObj))
            : String.format("%s  \u2022  %s", FeedTextUtils.getFeedActorName(feedObj),
            DateUtils.formatDateTime(context, feedObj.getTimestamp(), UiUtils.getTimeFormatFlag(context) | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public boolean isImageFeed(FeedWrapper feed) {
        // This provider returns false for every feed.
        return false;
    }

    @Override
    public void unfavoriteFeed(Feed feed) {
        if (null != loader) {
            // Neither outcome of the request is passed on to the view.
            loader.unfavoriteFeed(feed, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void jumpToFeed(Feed feed) {
        // Without an attached view, the jump is logged and skipped.
        if (view == null) {
            Log.w(TAG, "jumpToFeed(), <mView> cannot be null!");
            return;
        }
        // In a personal context the view shows the feed. Otherwise the view is dismissed and a
        // TaggedRequest with code 128 is posted on the bus, as MentionedMeFragment does for binder
        // entities.
        if (isPersonal) {
            view.showFeed(feed);
        } else {
            view.dismiss();
            TaggedRequest evt = new TaggedRequest(feed, 128);
            BusProvider.getBus().post(evt);
        }
    }
}
