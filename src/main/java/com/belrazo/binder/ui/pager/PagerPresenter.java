package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * <p>The presenter contract to be used for binder filling data to view.</p>
 */
public interface PagerPresenter {

    /**
     * Must run before attachView and loadPages, which use the binder and loaders it creates.
     */
    void initialize(PagerParams params);

    void cleanup();

    void attachView(PagerView view);

    void detachView();

    void loadPages(AsyncCallbacks.Callback<List<EntityBase>> cb);

    void stop();
}
