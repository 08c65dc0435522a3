package com.belrazo.binder.ui.vo;

import org.apache.b.c.a.a_2;
import org.apache.b.c.a.b_2;

public class StatusItem {
    /**
     * These are shared mutable instances; calling setEnabled on one affects every user of UNKNOWN
     * or DEFAULT.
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

    /**
     * Only statusId counts and enabled is ignored, so toggling enabled leaves equality and the
     * hash code unchanged.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        final StatusItem entry = (StatusItem) o;

        return new a_2()
                .a(statusId, entry.statusId)
                .a();
    }

    @Override
    public int hashCode() {
        return new b_2(17, 37)
                .a(statusId)
                .a();
    }
}
