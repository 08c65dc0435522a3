package com.belrazo.contacts;

import android.content.Intent;

import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

/**
 * This interface defines methods that let the logged in user
 * invite contacts from a Google account.
 */
public interface GoogleContactsView extends BaseView {
    /**
     * Show a list of contacts loaded from user's Google account.
     * @param contacts list of contacts.
     */
    void showContacts(List<SortableItem<InviteeInfo>> contacts);

    /**
     * Show an error message indicating loading the contacts failed.
     */
    void showLoadError();

    /**
     * Launch an intent that asks the user to grant the account access to Google Contacts.
     * @param intent the intent to launch.
     */
    void launchIntent(Intent intent);

    /**
     * Show that the contact was added successfully.
     * @param s the contact item.
     */
    void showContactAdded(ContactItem s);

    /**
     * Show an error message indicating the add contact failed.
     * @param errorCode the error code.
     */
    void showAddError(int errorCode);

    /**
     * Copy the checked state of the given contact entry to the listed entry with the same email.
     *
     * @param contact a SortableItem contact entry.
     */
    void syncContactChecked(SortableItem contact);

    /**
     * Let the user pick one Google account.
     */
    void requestAccountChoice();
}
