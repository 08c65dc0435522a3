/*
 * Exposes an entity's "key" and "value" strings as a property entry.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.EntityBase;

public class PropertyEntry extends EntityBase {

    public String getKey() {
        return getString("key");
    }

    public String getValue() {
        return getString("value");
    }
}
