/*
 * Adds sign-up error text and post-registration navigation to the login view.
 */
package com.belrazo.binder.ui.login;

public interface SignUpView extends LoginView {

    public void showSignUpError(String errorMessage);

    public void navigateToMainAfterSignUp(boolean isSignUp);
}
