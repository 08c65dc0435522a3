/*
 * A Contact subtype that adds only the two matching constructors.
 */
package com.belrazo.binder.model.entity;

public class ContactItem extends Contact {

    public ContactItem() {
    }

    public ContactItem(String objectId, String itemId) {
        super(objectId, itemId);
    }
}
