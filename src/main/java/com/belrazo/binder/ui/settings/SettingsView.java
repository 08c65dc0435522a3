/*
 * View contract for the settings screen that the presenter calls to show the profile and account
 * type, prompt for an email, and report results.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;

public interface SettingsView extends BaseView {
    void showUserProfile(Contact user);

    void setAccountType(String businessType);

    void setAutoJoinAudio(boolean autoJoinAudioEnabled);

    void showEmailEmptyDialog();

    void showMeetInProgress();

    void removeResendConfirmation();

    void showSendSuccess();
}
