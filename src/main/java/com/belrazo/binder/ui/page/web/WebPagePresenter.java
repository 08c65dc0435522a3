/*
 * Contract for a presenter that is given a page, bound to a viewer, and released with detach.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.Page2;

public interface WebPagePresenter {

    void setPage(Page2 page2);

    void attachView(WebPageViewer view);

    void detach();
}
