/*
 * Presenter contract over an InviteView and a Contact model, offering chat, call and removal
 * actions.
 */
package com.belrazo.binder.ui.binderselect;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.Presenter;

public interface ProfilePresenter extends Presenter<InviteView, Contact> {
    void startChat();
    void startCall(boolean isAudioCall);
    void removeContact();
}
