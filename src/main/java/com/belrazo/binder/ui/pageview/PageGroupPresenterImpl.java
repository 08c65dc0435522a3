/*
 * Holds the BinderFile passed to bindModel and, on attachView, hands that file's pages to the
 * view, so bindModel must come first. destroy has nothing to release and does nothing.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {
    private PageGroupView view;
    private BinderFile binderFile;

    @Override
    public void bindModel(BinderFile data) {
        binderFile = data;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(PageGroupView view) {
        this.view = view;

        // This is null when bindModel was never called or was given null; the view then gets no
        // showPages call.
        if(binderFile != null) {
            List<Page2> pages = binderFile.getPages();
            this.view.showPages(pages);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }
}
