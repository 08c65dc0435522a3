/*
 * Signs in with email and password through a LoginService created in bindModel, and sends the
 * result to the attached LoginView. Progress is shown only when the caller asks for it. On success
 * it navigates to the main screen, and on error it sends one code to onUserNotOnline and every
 * other code to showLoginError.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class EmailLoginPresenter extends BasePresenter<LoginView, Void> implements LoginPresenter {

    private final static String TAG = EmailLoginPresenter.class.getSimpleName();

    private LoginService interactor;

    /**
     * Package-private factory that bindModel calls, so a subclass in this package can supply a
     * different LoginService.
     */
    LoginService newInteractor() {
        return new LoginServiceImpl();
    }

    @Override
    public void bindModel(Void param) {
        interactor = newInteractor();
    }

    @Override
    public void destroy() {
        super.destroy();
        // After destroy, login sends nothing because the interactor is null.
        interactor = null;
    }

    @Override
    public void login(String email, String password, boolean showLoading) {
        // With showLoading false no spinner is shown, yet both callbacks still call hideProgress.
        if (view != null && showLoading) {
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
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    // Error code 3000 goes to onUserNotOnline instead of the generic login error
                    // dialog.
                    if (errorCode == 3000) {
                        // The view is checked again inside the callback because it may have been
                        // detached before the asynchronous result arrived.
                        if (view != null) {
                            view.hideProgress();
                            view.onUserNotOnline();
                        }
                    } else {
                        if (view != null) {
                            view.hideProgress();
                            view.showLoginError(errorCode);
                        }
                    }
                }
            });
        }
    }
}
