/*
 * Presenter contract for the category screen: create, rename and delete on top of the generic
 * lifecycle, with a Void model.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.Presenter;

public interface CategoryPresenter extends Presenter<CategoryView, Void> {

    void createCategory(String catogoryName);

    void renameCategory(Category2 category, String catogoryName);

    void deleteCategory(Category2 category);
}
