package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter interface for viewing/managing the list of Categories
 */
public interface CategoryMgrPresenter extends Presenter<CategoryShelfView, Void> {

    /**
     * Called with a category rebuilt from only objectId and itemId.
     */
    public void deleteCategory(Category2 category);

    /**
     * The fragment passes only non-empty names.
     */
    public void renameCategory(Category2 category, String newCategoryName);

}
