/*
 * Declares an asynchronous service for grouping binders into categories. Each operation reports
 * its outcome through an AsyncCallbacks Callback instead of returning a value. Category changes
 * reach registered BinderListener instances separately, in added, updated and deleted batches.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

public interface BinderService2 extends AsyncCallbacks {

    void addListener(BinderListener listener);

    void subscribeCategories(Callback<List<Category2>> callback);

    void createCategory(String title, Callback<Category2> callback);

    void retrieveBinders(Category2 category, Callback<List<Userboard>> callback);

    void renameCategory(Category2 category, String name, Callback<Void> callback);

    void moveCategory(Category2 category, Category2 nextCategory, Callback<Void> callback);

    void assignToCategory(Userboard binder, Category2 category, Callback<Void> callback);

    void deleteCategory(Category2 category, Callback<Void> callback);

    void clearCache();

    /**
     * Receives category changes in batches, one list for each kind of change.
     */
    interface BinderListener {

        void onCategoriesAdded(List<Category2> categories);

        void onCategoriesUpdated(List<Category2> categories);

        void onCategoriesDeleted(List<Category2> categories);
    }
}
