/*
 * Presenter contract for the settings screen: email update, resend of the confirmation, and
 * logout.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for the settings screen.
 */
public interface SettingsPresenter extends Presenter<SettingsView, Void> {

    void updateEmail(String email);

    void resendConfirmation();

    void logout();
}
