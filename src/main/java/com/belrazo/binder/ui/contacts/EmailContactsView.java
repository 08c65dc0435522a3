package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface EmailContactsView extends BaseView {
    /**
     * show resolved contacts from mobile's Address-Book.
     */
    void showContacts(List<SortableItem<ContactInfo2>> contacts);

    /**
     * Receives the code from the add-contact error callback.
     */
    void showError(int errorCode);

    /**
     * Shows the contact created by inviteByEmail.
     */
    void showContact(ContactItem contact);


    void updateItem(SortableItem<?> item);
}
