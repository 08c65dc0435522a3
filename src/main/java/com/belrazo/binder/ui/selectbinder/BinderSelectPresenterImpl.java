/*
 * Drives the binder picker through UserBinderApi and reports back to BinderSelectView. The order
 * is fixed: bindModel registers on the event bus and creates the API, then attachView shows
 * progress and starts the first load, and destroy stops the API and unregisters. Load results
 * reach the view only while it is attached. Creating a binder from a name reports the new binder
 * or an error to the view. A chosen binder is sent on the event bus as a TaggedRequest, not to the
 * view.
 */
package com.belrazo.binder.ui.selectbinder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;

import java.util.Collection;

public class BinderSelectPresenterImpl extends BasePresenter<BinderSelectView, Void> implements BinderSelectPresenter {
    private static final String TAG = BinderSelectPresenterImpl.class.getSimpleName();
    private UserBinderApi userBinderApi;

    /**
     * Factory for the API, called once from bindModel.
     */
    UserBinderApi createBinderApi() {
        return new UserBinderManager();
    }

    @Override
    public void bindModel(Void data) {
        // register EventBus
        BusProvider.getBus().register(this);

        // loadBinders and searchBinder dereference userBinderApi, so bindModel must run before
        // either of them or attachView.
        userBinderApi = createBinderApi();
    }

    @Override
    public void destroy() {
        super.destroy();

        // The API is stopped before the bus is unregistered, and the field is nulled so a second
        // destroy skips the stop.
        if (userBinderApi != null) {
            userBinderApi.stop();
            userBinderApi = null;
        }
        // un-register event bus
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(BinderSelectView view) {
        super.attachView(view);

        // super.attachView sets view first, so the progress call and the load that follows can
        // reach it.
        this.view.showProgress();
        this.loadBinders();
    }

    @Override
    public void loadBinders() {
        userBinderApi.retrieveBinders(true, new AsyncCallbacks.Callback<Collection<Userboard>>() {
            @Override
            public void onCompleted(Collection<Userboard> response) {
                onBindersLoaded(response);
            }

            public void onBindersLoaded(Collection<Userboard> response) {
                // A reply that arrives after destroy finds no view and is dropped.
                if (view != null) {
                    view.hideProgress();
                    view.showBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure only the progress indicator is hidden; the view gets no error
                // callback for loading.
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void postBinderAction(Userboard binder, Bundle arguments) {
        // arguments must be non-null and should carry "action_id". The whole bundle rides along as
        // the tag, so receivers see every original argument.
        TaggedRequest selectedEvent = new TaggedRequest(binder, arguments.getInt("action_id"));
        selectedEvent.setTag(arguments);
        BusProvider.getBus().post(selectedEvent);
    }

    @Override
    public void searchBinder(final String topic) {
        // Progress is hidden on both success and error before the view is told anything.
        showProgress();
        // Passes topic to createBinder. On success the new binder goes to view.onBinderCreated,
        // which selects it and reloads the list.
        userBinderApi.createBinder(topic, new AsyncCallbacks.Callback<Userboard>() {

            @Override
            public void onCompleted(Userboard response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                onBinderFound(response);
            }

            public void onBinderFound(Userboard binder) {
                hideProgress();
                if (view != null) {
                    view.onBinderCreated(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (view != null) {
                    view.showError(errorCode, message);
                }
            }
        });
    }
}
