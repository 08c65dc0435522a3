/*
 * Declares what a contact-list presenter offers its InviteContactsView: email invites, adding and
 * removing invitees, starting or making calls, and loading pending requests.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

public interface ContactListPresenter extends Presenter<InviteContactsView, Void> {
    void inviteByEmail(String email);

    void addContact(SortableItem contact);

    void removeContact(SortableItem contact);

    void startCall(Contact contact);

    void makeCall(Contact contact, String phoneNumber);

    void loadPendingRequests();
}
