/*
 * Converts between a Contact and a view object that holds only its itemId and objectId. toUser
 * builds a new Contact on every call.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;

public class UserObjectVO
extends EntityVO {
    public Contact toUser() {
        Contact contact = new Contact();
        contact.setItemId(this.getItemId());
        contact.setObjectId(this.getObjectId());
        return contact;
    }

    public void fromUser(Contact contact) {
        this.setObjectId(contact.getObjectId());
        this.setItemId(contact.getItemId());
    }

}
