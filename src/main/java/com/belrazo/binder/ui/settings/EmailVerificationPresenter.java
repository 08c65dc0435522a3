/*
 * Commands for the verification screen: send the confirmation email, optionally with visible
 * feedback, and change the account email.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface EmailVerificationPresenter extends Presenter<EmailVerificationView, Void> {

    void sendVerificationEmail(boolean isShowMessage);

    /**
     * change email
     * 
     * @param newEmail
     */
    void changeEmail(String newEmail);
}
