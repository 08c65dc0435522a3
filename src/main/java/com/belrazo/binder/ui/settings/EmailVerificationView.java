/*
 * Callbacks the verification presenter uses to show the address, report send results and leave.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.BaseView;

public interface EmailVerificationView extends BaseView {
    void showEmail(String email);

    void showEmailSent();

    void showEmailError();

    void exitVerification();
}
