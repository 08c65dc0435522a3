/*
 * Reads one key and value pair from a tag item's stored properties.
 */
package com.belrazo.binder.model.entity;

public class KeyValue extends EntityBase{

    public String getKey() {
        return getString("key");
    }

    public String getValue() {
        return getString("value");
    }

}
