/*
 * Status entry with an id and a mutable enabled flag. Equality and hashing use only statusId, so
 * items with the same id but different flags are equal, and a set keeps just the first one added.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StatusItem {
    /**
     * Shared instances with ids -1 and 18; because enabled is mutable, calling setEnabled on one
     * changes it for every holder.
     */
    public static final StatusItem UNKNOWN = new StatusItem(-1, false);
    public static final StatusItem DEFAULT = new StatusItem(18, false);

    private int statusId;

    private boolean enabled;

    public StatusItem(int id, boolean active) {
        this.statusId = id;
        this.enabled = active;
    }

    public int getStatusId() {
        return statusId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean active) {
        enabled = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        final StatusItem entry = (StatusItem) o;

        // enabled is left out on purpose of the comparison, so toggling it never breaks lookups in
        // hashed collections.
        return new EqualsBuilder()
                .append(statusId, entry.statusId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(statusId)
                .toHashCode();
    }
}
