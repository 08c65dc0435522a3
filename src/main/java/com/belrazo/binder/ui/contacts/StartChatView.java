/*
 * View contract for the start-chat screen: showUser renders the bound user, and showInvitees
 * receives the invitees that startChat built.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

public interface StartChatView extends BaseView {

    void showUser(Contact info);

    void showInvitees(InviteesVO info, Contact contact);
}
