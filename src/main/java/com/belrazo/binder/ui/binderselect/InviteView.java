/*
 * Display side of InvitePresenter. It shows a contact, the invitees built for a chat, shared
 * binders (null after a failed load), an audio call start (with a contact or null), the verified
 * flag, removal, and error codes.
 */
package com.belrazo.binder.ui.binderselect;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface InviteView extends BaseView {

    public void showContact(Contact object);
    public void showInvitees(InviteesVO invitees, Contact object);
    public void showBinders(final List<Userboard> binders);

    public void startAudioCall(Contact object);
    public void setAccountVerified(boolean verified);
    public void onContactRemoved();
    public void showError(int errorCode);
}
