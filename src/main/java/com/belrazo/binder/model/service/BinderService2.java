package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

/**
 * Binder operations are asynchronous; results arrive through AsyncCallbacks.Callback.
 */
public interface BinderService2 extends AsyncCallbacks {

    void addListener(BinderListener listener);

    void fetchBinders(Callback<List<Category2>> callback);

    void fetchBinder(String binderId, Callback<Category2> callback);

    void fetchBinderPages(Category2 binder, Callback<List<Userboard>> callback);

    void renameBinder(Category2 binder, String name, Callback<Void> callback);

    void copyBinder(Category2 fromBinder, Category2 toBinder, Callback<Void> callback);

    void moveBinderPage(Userboard page, Category2 toBinder, Callback<Void> callback);

    void deleteBinder(Category2 binder, Callback<Void> callback);

    void clearCache();

    /**
     * Receives binder changes in batches, one list for each kind of change.
     */
    interface BinderListener {

        void onBindersAdded(List<Category2> binders);

        void onBindersUpdated(List<Category2> binders);

        void onBindersDeleted(List<Category2> binders);
    }
}
