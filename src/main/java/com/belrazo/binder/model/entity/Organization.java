/*
 * Contact whose group name is read from the org_name property.
 */
package com.belrazo.binder.model.entity;

public class Organization extends Contact {
    @Override
    public String getGroupName() {
        return super.getString("org_name");
    }
}
