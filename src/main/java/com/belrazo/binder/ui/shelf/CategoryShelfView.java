/*
 * Screen contract for CategoryShelfPresenter: shows the filtered categories, with progress calls
 * inherited from BaseView.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface CategoryShelfView extends BaseView {

    void showCategories(List<Category2> categories);
}
