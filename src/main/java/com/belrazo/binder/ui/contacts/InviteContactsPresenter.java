/*
 * Declares what the invite screen asks of its presenter. It is bound to an EmailContactsView and a
 * LoaderManager and offers: loading contacts, adding or removing a selected contact, and inviting
 * an email with first and last names.
 */
package com.belrazo.binder.ui.contacts;

import android.support.v4.app.LoaderManager;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

/**
 * the presenter to invite contacts.
 */
public interface InviteContactsPresenter extends Presenter<EmailContactsView, LoaderManager> {
    void loadContacts();
    void addContact(SortableItem c);
    void inviteByEmail(String email, String firstName, String lastName);
    void removeContact(SortableItem c);
}
