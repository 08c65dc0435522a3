/*
 * Adds registration with email, names and password to the login presenter.
 */
package com.belrazo.binder.ui.login;

public interface SignUpPresenter extends LoginPresenter {
    void signUp(String email, String firstname, String lastname, String password);
}
