/*
 * Presenter that connects the category screen to a CategoryManager data source. bindModel creates
 * the source and registers this object as its listener. attachView then subscribes for the full
 * list, and the added, updated and deleted callbacks go to the matching view methods. Create,
 * rename and delete go straight to the source. Rename and delete wrap their call in showProgress
 * and hideProgress, and only create reports its outcome to the view.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.BinderService2.BinderListener;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class CategoryPresenterImpl extends BasePresenter<CategoryView, Void> implements
        BinderListener, CategoryPresenter {
    private static final String TAG = CategoryPresenterImpl.class.getSimpleName();
    /**
     * Null until bindModel runs; every method checks it, so calls made before then do nothing.
     */
    private BinderService2 categoryDataSource;

    @Override
    public void bindModel(Void arg) {
        // This bus registration is undone in destroy.
        BusProvider.getBus().register(this);
        categoryDataSource = new CategoryManager();
        categoryDataSource.addListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        BusProvider.getBus().unregister(this);
        if (categoryDataSource != null) {
            // The data source's cache is cleared when the presenter is destroyed.
            categoryDataSource.clearCache();
        }
    }

    @Override
    public void attachView(CategoryView view) {
        super.attachView(view);
        if (categoryDataSource != null) {
            // Each attach subscribes again. A delivered list goes to showCategories; an error is
            // only logged, and the view keeps what it already shows.
            categoryDataSource.subscribeCategories(new AsyncCallbacks.Callback<List<Category2>>() {
                @Override
                public void onCompleted(List<Category2> response) {
                    // The view is read when the result arrives, so a result that comes while no
                    // view is attached is dropped.
                    if (CategoryPresenterImpl.this.view != null) {
                        CategoryPresenterImpl.this.view.showCategories(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode,
                            message);
                }
            });
        }
    }

    /**
     * Data source listener callbacks: each passes its list to one view method and does nothing
     * when no view is attached.
     */
    @Override
    public void onCategoriesAdded(List<Category2> items) {
        if (view != null) {
            view.refreshCategories(items);
        }
    }

    @Override
    public void onCategoriesUpdated(List<Category2> items) {
        if (view != null) {
            view.notifyCategoriesChanged(items);
        }
    }

    @Override
    public void onCategoriesDeleted(List<Category2> items) {
        if (view != null) {
            view.removeCategories(items);
        }
    }

    @Override
    public void createCategory(String catogoryName) {
        if (categoryDataSource != null) {
            // Create does not call showProgress itself, but both of its outcomes call
            // hideProgress. The fragment shows its own progress before it calls this.
            categoryDataSource.createCategory(catogoryName, new AsyncCallbacks.Callback<Category2>() {
                @Override
                public void onCompleted(Category2 response) {
                    Log.i(TAG, "createCategory() success");
                    hideProgress();
                    if (view != null) {
                        view.onCategoryCreated(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode,
                            message);
                    hideProgress();
                    if (view != null) {
                        view.onError(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void renameCategory(Category2 category, String catogoryName) {
        if (categoryDataSource != null) {
            showProgress();
            // Success and failure both just log and hide progress; this call passes no result to
            // the view.
            categoryDataSource.renameCategory(category, catogoryName, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "updateCategoryName() success");
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode,
                            message);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void deleteCategory(Category2 category) {
        if (categoryDataSource != null) {
            // Works like rename: progress is shown around the call, and no result is passed to the
            // view.
            showProgress();
            categoryDataSource.deleteCategory(category, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteCategory() success");
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode,
                            message);
                    hideProgress();
                }
            });
        }
    }
}
