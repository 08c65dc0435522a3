/*
 * Presenter contract for logging in with a user id and token.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.Presenter;

public interface SsoLogin extends Presenter<LoginView, Void> {

    int login(String uid, String token);

}
