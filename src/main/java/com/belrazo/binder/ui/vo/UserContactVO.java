package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;

/**
 * Its Parcel form holds only itemId and objectId; name and email are read from the contact they
 * address.
 */
public class UserContactVO
extends EntityVO {
    public String getName() {
        return new Contact(getObjectId(), getItemId()).getDisplayName();
    }

    public String getEmail() {
        return new Contact(getObjectId(), getItemId()).getEmail();
    }
}
