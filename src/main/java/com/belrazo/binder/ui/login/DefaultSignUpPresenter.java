/*
 * Drives the sign-up screen through a LoginService. Call bindModel first to create the service,
 * then attachView to set the screen; without the service, login and signUp do nothing. Each
 * request shows progress on the view. Its callback hides the progress and then either opens the
 * main screen or shows an error. Every callback checks the view for null, so a result that arrives
 * after destroy is dropped.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.util.Log;

import java.util.TimeZone;

public class DefaultSignUpPresenter implements SignUpPresenter {

    private final static String TAG = DefaultSignUpPresenter.class.getSimpleName();

    private LoginService interactor;

    private SignUpView view;

    /**
     * Package-private, so a subclass in this package can return a different LoginService;
     * bindModel is the only caller.
     */
    LoginService newInteractor() {
        return new LoginServiceImpl();
    }

    @Override
    public void bindModel(Void param) {
        interactor = newInteractor();
    }

    @Override
    public void attachView(LoginView view) {
        // The cast requires a SignUpView; passing any other LoginView throws ClassCastException.
        this.view = (SignUpView) view;
    }

    /**
     * The view is not cleared here, so callbacks still reach it until destroy sets it to null.
     */
    @Override
    public void detachView() {
    }

    @Override
    public void destroy() {
        view = null;
        if (interactor != null) {
            interactor = null;
        }
    }

    @Override
    public void login(String email, String password, boolean showLoading) {
        Log.d(TAG, "login()");
        // Progress is shown whenever a view is attached; showLoading is not consulted here.
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithEmail(email, password, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "onCompleted()");

                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void signUp(String email, String firstName, String lastName, String password) {
        Log.d(TAG, "signUp()");
        if (interactor != null) {
            // Progress is shown only after the interactor check, so a spinner never appears
            // without a request whose callback will hide it.
            if (view != null) {
                view.showProgress();
            }

            // tz stays null when there is no default zone; otherwise it is a region ID such as
            // "Europe/Paris" taken from the device.
            String tz = null;
            TimeZone timeZone = TimeZone.getDefault();
            if (timeZone != null) {
                tz = timeZone.getID();
            }
            interactor.register(email, firstName, lastName, password, tz, new AsyncCallbacks.Callback<Void>(){
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMainAfterSignUp(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        // Sign-up errors pass the service's message text to the view, while login
                        // errors pass only the numeric code.
                        view.showSignUpError(errorMessage);
                    }
                }
            });
        }
    }
}
