package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;

import java.util.Collection;
import java.util.List;

/**
 * Extends AsyncCallbacks, so its Callback type is in scope without qualification.
 */
public interface BinderListService extends AsyncCallbacks {
    /**
     * A single listener receives binder changes as UserGroup collections.
     */
    void setListener(BinderListListener listener);

    /**
     * Get binders with callback.
     *
     * @param callback
     */
    void fetchBinders(AsyncCallbacks.Callback<Collection<UserGroup>> callback);

    void fetchBinder(String binderId, AsyncCallbacks.Callback<UserGroup> callback);

    /**
     * Returns a Contact synchronously, unlike fetchBinder, which delivers a UserGroup through a
     * callback.
     */
    Contact getBinderDetail(String binderId);

    void fetchMembers(String binderId, AsyncCallbacks.Callback<List<MatchedContactVO>> callback);

    Contact getBinder(String binderId);

    void refresh();

    void loadBinders(AsyncCallbacks.Callback<Collection<UserGroup>> callback);

    interface BinderListListener {

        /**
         * This callback will be triggered when binders are added.
         *
         * @param binders
         */
        void onBindersAdded(Collection<UserGroup> binders);

        /**
         * This callback will be triggered when the content of binders has changed.
         *
         * @param binders
         */
        void onBindersUpdated(Collection<UserGroup> binders);

        /**
         * This callback will be triggered when binders are removed.
         *
         * @param binders
         */
        void onBindersRemoved(Collection<UserGroup> binders);
    }
}
