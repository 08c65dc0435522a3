package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.Page2;

/**
 * This callback is used to process the callback from page container
 */
public interface PageCallback<T> {

    /**
     * T is the type of the value passed to onValueReceived.
     */
    void onPageSelected(Page2 page);

    void onValueReceived(T value);

    void onLoadStarted();

    void onLoadFinished();
}
