package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.Page2;

/**
 * This callback is used to process the callback from page container
 */
public interface PageCallback<T> {

    /**
     * T is the type of the value passed to attachView.
     */
    void setPage(Page2 page);

    void attachView(T view);

    void destroy();

    void detachView();
}
