/*
 * Holds an objectId and itemId pair for view objects and defines value equality on exactly those
 * two fields. Because equals compares runtime classes, a subclass instance never equals a plain
 * EntityVO, even when both ids match.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EntityVO {
    private String objectId;

    private String itemId;

    public EntityVO() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (null == obj || getClass() != obj.getClass()) return false;

        final EntityVO bean = (EntityVO) obj;
        // Null ids compare equal to null ids, so two fresh instances with nothing set are equal.
        return new EqualsBuilder()
                .append(objectId, bean.objectId)
                .append(itemId, bean.itemId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash code;
        // keep both field lists in step when adding state.
        return new HashCodeBuilder(17, 37)
                .append(objectId)
                .append(itemId)
                .toHashCode()
                ;
    }
}
