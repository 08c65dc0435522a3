package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.util.Log;

/**
 * Keeps the attached view, shows progress and errors through it while it is attached, and lets it
 * go on destroy.
 */
public abstract class BasePresenter<V extends BaseView, M> implements Presenter<V, M> {
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        view = null;
    }

    protected void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    protected void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }

    protected void showError(String message) {
        if (view != null) {
            view.showError(message);
        }
    }

    /**
     * A callback that hides the progress shown before the request and shows its error.
     */
    protected <T> AsyncCallbacks.Callback<T> createCallback(Class<T> clazz, String tag) {
        return createCallback(clazz, tag, true);
    }

    /**
     * @param withProgress whether the request was started with showProgress, so that its
     *                     outcome hides the progress again.
     */
    protected <T> AsyncCallbacks.Callback<T> createCallback(Class<T> clazz, final String tag,
                                                           final boolean withProgress) {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                Log.i(tag, "onCompleted()");
                if (withProgress) {
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(tag, "onError(), errorCode={}, message={}", errorCode, message);
                if (withProgress) {
                    hideProgress();
                }
                showError(message);
            }
        };
    }
}
