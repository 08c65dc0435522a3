package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View interface for creating a Category
 */
public interface CategoryAddView extends BaseView {

    /**
     * Show a list of Binders for selection
     */
    public void showBinders(List<Userboard> binders);

    // common methods
    /**
     * Tell the view to close this view
     */
    public void finishView();

}
