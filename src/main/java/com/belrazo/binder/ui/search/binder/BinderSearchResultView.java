/*
 * Callbacks for one result tab: showSearchResults comes first with null lists and isSyncToServer
 * false to reset, then with server lists and true; showSearchError reports a failed search.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface BinderSearchResultView extends BaseView{
    void showSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, Binder2 binder, String keyword, boolean isSyncToServer);
    void showSearchError(int code, String message, Binder2 binder, String keyword);
}
