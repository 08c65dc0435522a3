package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Login view.
 *
 */
public interface LoginView extends BaseView {

    public void showLoginError(int errorCode);

    public void navigateToMain();

    /**
     * Called instead of showLoginError when email login reports error code 3000.
     */
    public void onUserNotOnline();
}
