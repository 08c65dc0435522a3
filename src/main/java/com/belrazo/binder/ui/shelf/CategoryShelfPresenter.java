/*
 * Drives a category-management screen. bindModel creates the CategoryManager, and attachView
 * stores the view and subscribes to the category list. renameCategory and deleteCategory call the
 * model and resubscribe on success, which refreshes the list. Every model call is skipped while
 * categoryModel is null, so bindModel must run before attachView or nothing loads; destroy clears
 * the cache and nulls the model. Callbacks can arrive after detachView, so each one checks the
 * view for null before using it.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryShelfPresenter implements CategoryMgrPresenter {

    private static final String TAG = CategoryShelfPresenter.class.getSimpleName();

    /**
     * Null from detachView until the next attachView; every callback tests it before use.
     */
    private CategoryShelfView view;
    private BinderService2 categoryModel;

    @Override
    public void bindModel(Void options) {
        Log.d(TAG, "initialize()");
        categoryModel = new CategoryManager();
    }

    @Override
    public void attachView(CategoryShelfView view) {
        Log.d(TAG, "onViewCreate()");
        this.view = view;
        subscribeCategories();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        if (categoryModel != null) {
            categoryModel.clearCache();
            categoryModel = null;
        }
    }

    private void subscribeCategories() {
        if (categoryModel != null) {
            // Each completed callback builds a fresh filtered list and hands the whole list to the
            // view, replacing what was shown.
            categoryModel.subscribeCategories(new Callback<List<Category2>>() {
                @Override
                public void onCompleted(List<Category2> response) {
                    // Skip archived, pinned and default categories
                    List<Category2> categories = new ArrayList<>();
                    // For example, a response holding an archived category, a default category and
                    // two ordinary ones shows only the two ordinary ones.
                    for (Category2 category : response) {
                        if (category.isArchivedCategory()
                                || category.isPinnedCategory()
                                || category.isDefaultCategory()) {
                            continue;
                        }
                        categories.add(category);
                    }

                    if (view != null) {
                        view.showCategories(categories);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void renameCategory(Category2 category, String name) {
        if (categoryModel != null) {
            if (view != null) {
                // Progress is shown before the request and hidden again in both the success and
                // error callbacks, so the indicator comes down whichever way the call ends.
                view.showProgress();
            }
            categoryModel.renameCategory(category, name, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "updateCategoryName() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Reloads the categories so the new name appears; on error there is no reload
                    // and the list stays as it was.
                    subscribeCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void deleteCategory(Category2 category) {
        if (categoryModel != null) {
            if (view != null) {
                view.showProgress();
            }
            categoryModel.deleteCategory(category, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Reloads the categories so the deleted one drops out of the list.
                    subscribeCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
