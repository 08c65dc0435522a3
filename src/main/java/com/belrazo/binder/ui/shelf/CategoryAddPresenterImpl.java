/*
 * Drives the binder picker that puts binders into a category, either an existing one or one
 * created from a topic. bindModel must run before attachView: it stores the target category and
 * creates the two managers, and attachView's load does nothing while the binder manager is null.
 * attachView loads all binders, drops the ineligible ones and hands the rest to the view.
 * saveBinders then creates the category if a topic was set and assigns each selected binder,
 * closing the view once every callback has returned. Callbacks check view for null, since they may
 * arrive after detachView.
 */
package com.belrazo.binder.ui.shelf;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Presenter for creating a Category
 */
public class CategoryAddPresenterImpl implements CategoryAddPresenter {

    private static final String TAG = CategoryAddPresenterImpl.class.getSimpleName();

    private CategoryAddView view;

    private UserBinderApi binderListRequest;
    private BinderService2 categoryCreateRequest;

    /**
     * Set by setInitialTopic; when non-empty, saving creates a category with this title instead of
     * using the bound category.
     */
    private String newTopic = null;

    /**
     * Category to assign/move Binder to
     */
    private Category2 category = null;

    /**
     * Number of assignToCategory callbacks still outstanding. Both success and error count down, so
     * the view closes even when some moves fail.
     */
    private int pendingCount = 0;

    @Override
    public void bindModel(Category2 category) {
        Log.d(TAG, "initialize()");

        this.category = category;
        binderListRequest = new UserBinderManager();
        categoryCreateRequest = new CategoryManager();

    }

    @Override
    public void attachView(CategoryAddView view) {
        Log.d(TAG, "onViewCreate()");

        this.view = view;
        /* Load Binders */
        loadBinders();
    }

    @Override
    public void detachView() {

        view = null;
    }

    @Override
    public void destroy() {
        // After destroy both managers are null, so later loads and topic saves do nothing, and
        // saves to the bound category only close the view.
        if (binderListRequest != null) {
            binderListRequest.stop();
            binderListRequest = null;
        }

        if (categoryCreateRequest != null) {
            categoryCreateRequest.clearCache();
            categoryCreateRequest = null;
        }

        category = null;
    }

    /**
     * Load Binders
     */
    private void loadBinders() {
        if (binderListRequest != null) {
            if (view != null) {
                view.showProgress();
            }
            binderListRequest.retrieveBinders(true, new AsyncCallbacks.Callback<Collection<Userboard>>() {
                @Override
                public void onError(int errorCode, String message) {

                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Collection<Userboard> response) {

                    if (view != null) {
                        view.hideProgress();
                    }

                    // get the list we currently have
                    List<Userboard> binders = new ArrayList<Userboard>(response);
                    filterBinders(binders);
                }
            });
        }
    }

    /**
     * Filter out Binders that should not be assigned to the category
     */
    private void filterBinders(List<Userboard> binders) {
        List<Userboard> filterBinders = new ArrayList<Userboard>();

        for (Userboard binder : binders) {
            // Two-member conversations are never offered. When a target category is set, binders
            // already in it are dropped too; with no target, every other binder is kept.
            if (binder.isConversation() && binder.getTotalMembers() == 2) {
                continue;
            }
            Category2 binderCategory = binder.getCategory();
            if (category != null) {
                if (!CategoryUtils.isSameCategory(category, binderCategory)) {
                    filterBinders.add(binder);
                }
            } else {
                filterBinders.add(binder);
            }
        }
        if (view != null) {
            view.showBinders(filterBinders);
        }
    }

    @Override
    public void saveBinders(List<Userboard> binders) {
        // A non-empty topic wins over the bound category.
        if (!TextUtils.isEmpty(newTopic)) {
            createCategoryAndAssign(newTopic, binders);
        } else {
            assignCategory(category, binders);
        }
    }

    /**
     * The category parameter shadows the field, so a freshly created category is used here without
     * replacing the field.
     */
    public void assignCategory(Category2 category, List<Userboard> binders) {
        // A null or empty selection closes the view at once, with no request.
        if (binders == null || binders.isEmpty()) {
            if (view != null) {
                view.finishView();
            }
            return;
        }
        // Without a manager or a target category nothing is assigned and the view just closes.
        if ((categoryCreateRequest != null) && (category != null)) {
            if (view != null) {
                view.showProgress();
            }
            // Set to the full count before any request goes out. With three binders where one
            // fails, the count goes 3, 2, 1, 0, and onAllAssigned runs once, on the last callback.
            pendingCount = binders.size();
            for (Userboard binder : binders) {

                categoryCreateRequest.assignToCategory(binder, category, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        pendingCount--;
                        if (pendingCount == 0) {
                            onAllAssigned();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "Error Set Category errorCode {} message {}", errorCode, message);
                        pendingCount--;
                        if (pendingCount == 0) {
                            onAllAssigned();
                        }
                    }
                });
            }
        } else {
            if (view != null) {
                view.finishView();
            }
        }
    }

    /**
     * Runs from whichever assign callback brings the count to zero. It hides the progress and
     * closes the view however many assignments failed.
     */
    public void onAllAssigned() {
        if (view != null) {
            view.hideProgress();
        }
        pendingCount = 0;

        if (this.view != null) {
            this.view.finishView();
        }
    }

    @Override
    public void setInitialTopic(String topic) {
        this.newTopic = topic;
    }

    private void createCategoryAndAssign(String title, final List<Userboard> binders) {
        // With no manager, as after destroy, the save is dropped and the view stays open.
        if (categoryCreateRequest != null) {
            if (view != null) {
                view.showProgress();
            }
            // Creates a category with this title. On success it becomes the target for the selected
            // binders. On error only the progress is hidden, and the view stays open.
            categoryCreateRequest.createCategory(title, new AsyncCallbacks.Callback<Category2>() {

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Category2 response) {
                    Log.i(TAG, "createCategory() success");
                    // Progress is hidden here, and assignCategory shows it again while the binders
                    // are moved.
                    if (view != null) {
                        view.hideProgress();
                    }
                    // assign binders to the category
                    assignCategory(response, binders);
                }
            });
        }
    }

}
