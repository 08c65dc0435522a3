/*
 * Drives a WebPageViewer from a Page2. setPage stores the page and subscribes a PageElementManager
 * for it. attachView stores the view and loads the content, and onVectorUpdated loads it again.
 * What is loaded depends on the page type: a URL, or a downloaded vector document with progress
 * reported to the view. detach releases the manager and clears the view, so later callbacks no
 * longer reach it.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.PageElementManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class WebPagePresenterImpl implements BinderItemApi.ItemChangeListener, WebPagePresenter {

    private WebPageViewer view;
    private Page2 page;
    /**
     * Created in setPage and released and nulled in detach.
     */
    private BinderItemApi loader;

    @Override
    public void setPage(Page2 page2) {
        this.page = page2;
        loader = new PageElementManager();
        // The listener is registered for the given page, and onVectorUpdated reloads the content.
        loader.setListener(page2, this);
        loader.subscribe();
    }

    @Override
    public void attachView(WebPageViewer view) {
        this.view = view;
        // Content loads only once both page and view are set, so setPage has to run before this
        // call; WebPageView calls them in that order.
        loadPageContent();
    }

    /**
     * Type 60 loads the page URL. Type 20 loads either the vector URL or a vector produced by
     * downloadVector. Any other type loads nothing.
     */
    private void loadPageContent() {
        if (null != page && null != view) {
            switch (page.getPageType()) {
                case 60:
                    view.loadContent(page.getUrl(), true);
                    break;
                case 20:
                    String name = page.getOriginalResourceName();
                    // The extension match is case-sensitive, so ".HTML" takes the download path.
                    if(StringUtils.isNotEmpty(name) && (name.endsWith(".eml") || name.endsWith(".html"))) {
                        // This path shows no progress indicator; the viewer loads the vector URL
                        // itself.
                        view.loadUrlWithCookies(page.getVectorUrl());
                    } else {
                        // Progress shows before the download starts and hides on either the string
                        // or the int callback.
                        if (view != null)
                            view.showLoading();
                        page.downloadVector(new EntityBase.ChangeListener() {
                            @Override
                            public void onPropertyLoaded(String parentId, String newValue) {
                                if (view != null) {
                                    view.hideLoading();
                                    // newValue is handed on as a file path, which the viewer reads
                                    // from disk.
                                    view.loadHtmlDocument(newValue);
                                }
                            }

                            @Override
                            public void onPropertyFailed(String objectId, int oldValue, String newValue) {
                                // On failure only the indicator is hidden; no content or message
                                // is shown.
                                if (view != null)
                                    view.hideLoading();
                            }

                            @Override
                            public void onPropertyProgress(String parentId, long newValue, long maxValue) {
                                // Both long values are cast to int for the progress bar.
                                if (view != null)
                                    view.updateProgress((int) newValue, (int) maxValue);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void detach() {
        // A second detach finds loader null and only clears the view again.
        if (null != loader) {
            loader.cleanup();
            loader = null;
        }
        // Later download callbacks become no-ops once the view is cleared.
        view = null;
    }

    /**
     * Element, page and feed changes are ignored here; only vector updates trigger work.
     */
    @Override
    public void onAdded(List<Element> elements) {

    }

    @Override
    public void onUpdated(List<Element> elements) {

    }

    @Override
    public void onRemoved(List<Element> elements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onVectorUpdated() {
        // Reruns the page-type switch, so a type 20 page downloads its vector again unless its
        // resource name ends in .eml or .html.
        loadPageContent();
    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onFeedsAdded(List<Feed> files) {

    }

    @Override
    public void onFeedsUpdated(List<Feed> files) {

    }

    @Override
    public void onFeedsRemoved(List<Feed> files) {

    }
}
