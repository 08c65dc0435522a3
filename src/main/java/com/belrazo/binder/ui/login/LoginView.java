package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Login view.
 *
 */
public interface LoginView extends BaseView {

    public void showLoginError2(int errorCode);

    public void navigateToMain2();

    /**
     * Called instead of showLoginError2 when email login reports error code 3000.
     */
    public void onAccountNotFound();
}
