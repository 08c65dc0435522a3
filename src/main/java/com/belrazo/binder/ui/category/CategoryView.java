/*
 * Callbacks the category presenter uses to drive the screen: full list, additions, in-place
 * updates, removals, the created category and errors.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface CategoryView extends BaseView {
    void onCategoryCreated(Category2 category);

    void showCategories(List<Category2> categories);

    void refreshCategories(List<Category2> categories);

    void notifyCategoriesChanged(List<Category2> categories);

    void removeCategories(List<Category2> categories);

    void onError(int errorCode, String message);
}
