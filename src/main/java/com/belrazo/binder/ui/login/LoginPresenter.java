/*
 * Declares email/password login on a presenter bound to a LoginView with no model parameter.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Login presenter.
 *
 */
public interface LoginPresenter extends Presenter<LoginView, Void> {

    public void login(String email, String password, boolean showLoading);
}
