/*
 * Fragment-lifecycle view bound to LoginPresenter and a support Fragment; it can show the login
 * page.
 */
package com.belrazo.binder.ui.contacts2;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.base.FragmentLifecycle;
import com.belrazo.binder.ui.login.LoginPresenter;

public interface LoginView extends FragmentLifecycle<LoginPresenter, Fragment> {
    public void showLoginPage();
}
