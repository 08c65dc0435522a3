/*
 * Logs in with a user id and token through a LoginService and reports the result to a LoginView.
 * Call initialize first, because attachView throws when there is no service. If the service is
 * already logged in, attachView goes straight to the main screen. Callbacks check the view for
 * null, so results that arrive after detachView are ignored.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.util.Log;

/**
 * Sso login presenter.
 *
 */
public class SsoLoginPresenter implements SsoLogin {

    private final static String TAG = SsoLoginPresenter.class.getSimpleName();

    private LoginService interactor;

    private LoginView view;

    @Override
    public int login(String uid, String token)
    {
        Log.d(TAG, "sso login, uid={}", uid);

        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithUserId(uid, token, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "loginWithUserId() success");

                    if (view != null) {
                        view.hideProgress();

                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "loginWithUserId() error");
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }

        // Returns 0 whether or not a request was sent; success or failure reaches the view only
        // through the callbacks.
        return 0;
    }

    @Override
    public void initialize(Void param)
    {
        interactor = new LoginServiceImpl();
    }

    @Override
    public void attachView(LoginView view)
    {
        this.view = view;
        // The view is assigned before these checks, so it stays set even when an exception is
        // thrown.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor cannot be null");
        }
        if (this.view == null) {
            throw new IllegalStateException("mView cannot be null");
        }

        // An existing session skips the login request entirely and navigates as soon as a view is
        // attached.
        if (interactor.isLoggedIn()) {
            this.view.navigateToMain();
        }
    }

    @Override
    public void detachView() {
        // Clearing the view makes any pending callback skip the UI updates; the interactor is kept
        // for later attaches.
        view = null;
    }

    @Override
    public void destroy() {

    }
}
