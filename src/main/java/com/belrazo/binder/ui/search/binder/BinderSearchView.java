/*
 * Setters through which the search presenter shows mention and favorite counts and the three tab
 * result counts.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.BaseView;

public interface BinderSearchView extends BaseView {
    void setMentionsCount(int count);
    void setFavoritesCount(int count);
    void setMessagesCount(int count);
    void setPagesCount(int count);
    void setTodosCount(int count);
}
