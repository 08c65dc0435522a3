/*
 * Runs binder searches for one result tab. Keywords arrive from the event bus once bindModel has
 * registered this object; each one is remembered and searched, and the view gets a reset call
 * followed by the server results or an error. The remembered keyword lets a view that attaches
 * later receive the latest search.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.service.SearchService;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SearchQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

public class BinderSearchResultPresenterImpl implements BinderSearchResultPresenter {
    private static final String TAG = BinderSearchResultPresenterImpl.class.getSimpleName();

    private BinderSearchResultView view;
    private SearchService searchModel;
    private String keyword;
    private final Binder2 binder;
    private int offset;

    public BinderSearchResultPresenterImpl(Binder2 binder) {
        this.binder = binder;
    }

    @Override
    public void bindModel(Void data) {
        searchModel = new SearchServiceImpl();
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        keyword = null;
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(BinderSearchResultView view) {
        this.view = view;
        // Reruns the last keyword, e.g. when the view is attached after a query was already
        // posted; destroy clears it.
        if (keyword != null) {
            search(keyword);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(SearchQuery event) {
        search(event.getKeyword());
    }

    private void search(String keyword) {
        this.keyword = keyword;
        offset = 0;
        if (view != null) {
            // First phase: null lists with isSyncToServer false tell the view to clear and, for a
            // non-empty keyword, add the binder's root node that the second phase looks up.
            view.showSearchResults(null, null, null, binder, keyword, false);
            view.showProgress();
        }

        searchModel.searchFirstPage(keyword, binder, new SearchService.SearchCallback() {
            @Override
            public void onSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, String keyword) {
                if(view != null) {
                    view.hideProgress();
                    // Second phase: the same binder is passed back so the view can find its node.
                    view.showSearchResults(feeds, pages, todos, binder, keyword, true);
                }
            }

            @Override
            public void onSearchFailed(int errorCode, String errorMessage) {
                if(view != null) {
                    view.hideProgress();
                    view.showSearchError(errorCode, errorMessage, binder, keyword);
                }
            }
        });
    }
}
