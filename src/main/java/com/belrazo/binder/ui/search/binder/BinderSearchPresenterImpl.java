/*
 * Supplies the binder search screen with counts. bindModel creates the mention and favorite
 * loaders for the binder and the search service, and must run before attachView or search, which
 * use them. attachView loads both lists once and shows their sizes; later add and remove callbacks
 * move the stored counts up or down. search runs a first-page query for the tab counts and then
 * posts the keyword on the event bus, where each result list presenter picks it up.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.service.BinderTodoService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FavoriteFeedLoader;
import com.belrazo.binder.model.service.FavoriteFeedsBase;
import com.belrazo.binder.model.service.FavoriteFeedsService;
import com.belrazo.binder.model.service.MentionFeedLoader;
import com.belrazo.binder.model.service.MentionFeedManager;
import com.belrazo.binder.model.service.SearchService;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SearchQuery;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BinderSearchPresenterImpl implements
        FavoriteFeedsService.FavoriteFeedsListener,
        BinderTodoService.TodoListener,
        BinderSearchPresenter {
    private static final String TAG = BinderSearchPresenterImpl.class.getSimpleName();
    /**
     * Set by attachView and cleared by detachView; every callback checks it for null because
     * results can arrive after the view is gone.
     */
    private BinderSearchView view;
    private Binder2 binder;
    private MentionFeedManager mentionsLoader;
    private FavoriteFeedsBase favoritesLoader;
    private SearchService searchModel;
    /**
     * Running totals: reset in attachView, replaced by the initial load, then changed by each add
     * or remove callback.
     */
    private int mentionsCount;
    private int favoritesCount;
    private String keyword;
    /**
     * A fresh latch per attachView; only the load callbacks touch it.
     */
    private CountDownLatch countDownLatch;

    @Override
    public void bindModel(Binder2 data) {
        binder = data;
        mentionsLoader = new MentionFeedLoader();
        // Both loaders receive this presenter, which implements the listener interfaces whose
        // change callbacks follow.
        mentionsLoader.bind(data, this);
        favoritesLoader = new FavoriteFeedLoader();
        favoritesLoader.subscribe(data, this);
        searchModel = new SearchServiceImpl();
    }

    @Override
    public void destroy() {
        // Releasing and nulling the loaders means a later attachView skips both count loads
        // instead of using released loaders.
        if (mentionsLoader != null) {
            mentionsLoader.release();
            mentionsLoader = null;
        }
        if (favoritesLoader != null) {
            favoritesLoader.release();
            favoritesLoader = null;
        }
    }

    @Override
    public void attachView(BinderSearchView view) {
        this.view = view;
        this.view.showProgress();
        // Each load counts down once, on success or on error. A null loader never counts down.
        countDownLatch = new CountDownLatch(2);
        // Zeroed so that, until the loads return, add and remove callbacks count from nothing
        // rather than from the previous attach.
        mentionsCount = 0;
        favoritesCount = 0;

        loadMentionsCount();
        loadFavoritesCount();

        // No wait here: this runs on the UI thread, where the counts also arrive, through their
        // callbacks, so a wait could only stall the screen.
        if (this.view != null) {
            this.view.hideProgress();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        if(view != null) {
            view.showProgress();
        }

        // Only the sizes of the result lists matter here; a null list counts as 0, and a failure
        // just hides the progress and leaves the tab labels as they were.
        searchModel.searchFirstPage(keyword, binder, new SearchService.SearchCallback() {
            @Override
            public void onSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, String keyword) {
                if(view != null) {
                    view.hideProgress();
                    if(feeds != null) {
                        view.setMessagesCount(feeds.size());
                    } else {
                        view.setMessagesCount(0);
                    }
                    if(pages != null) {
                        view.setPagesCount(pages.size());
                    } else {
                        view.setPagesCount(0);
                    }
                    if(todos != null) {
                        view.setTodosCount(todos.size());
                    } else {
                        view.setTodosCount(0);
                    }
                }
            }

            @Override
            public void onSearchFailed(int errorCode, String errorMessage) {
                if(view != null) {
                    view.hideProgress();
                }
            }
        });

        // Each subscribed BinderSearchResultPresenterImpl receives this in onSubscribeEvent and
        // starts its own search for the same keyword.
        SearchQuery event = new SearchQuery(keyword);
        BusProvider.getBus().post(event);
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        if(feeds != null) {
            mentionsCount += feeds.size();
        }
        if(view != null) {
            view.setMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {

    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        if(feeds != null) {
            mentionsCount -= feeds.size();
        }
        if(view != null) {
            view.setMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onFavoritesAdded(List<Feed> feeds) {
        if(feeds != null) {
            favoritesCount += feeds.size();
        }
        if(view != null) {
            view.setFavoritesCount(favoritesCount);
        }

    }

    @Override
    public void onFavoritesUpdated(List<Feed> feeds) {

    }

    @Override
    public void onFavoritesDeleted(List<Feed> feeds) {
        if(feeds != null) {
            favoritesCount -= feeds.size();
        }
        if(view != null) {
            view.setFavoritesCount(favoritesCount);
        }
    }

    private void loadMentionsCount() {
        // Skipped when bindModel was never called or destroy has released the loader.
        if (mentionsLoader != null) {
            mentionsLoader.retrieveMentionFeeds(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // The result is cast unchecked to a feed list; the count becomes its size,
                    // replacing whatever the add and remove callbacks had accumulated.
                    updateMentionsCount((List<Feed>) o);
                }

                public void updateMentionsCount(List<Feed> response) {
                    if (response != null) {
                        mentionsCount = response.size();
                    } else {
                        mentionsCount = 0;
                    }
                    countDownLatch.countDown();
                    if (view != null){
                        view.setMentionsCount(mentionsCount);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On error the count keeps its current value and the view is not updated.
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    countDownLatch.countDown();
                }
            });
        }
    }

    private void loadFavoritesCount() {
        if (favoritesLoader != null) {
            // Mirrors loadMentionsCount for the favorites list.
            favoritesLoader.retrieveFavoriteFeeds(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    updateFavoritesCount((List<Feed>) o);
                }

                public void updateFavoritesCount(List<Feed> response) {
                    if (response != null) {
                        favoritesCount = response.size();
                    } else {
                        favoritesCount = 0;
                    }
                    countDownLatch.countDown();
                    if (view != null){
                        view.setFavoritesCount(favoritesCount);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    countDownLatch.countDown();
                }
            });
        }
    }
}
