package com.belrazo.binder.ui.vo;

import org.apache.b.c.a.a_2;
import org.apache.b.c.a.b_2;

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
        // Requires an exact class match, so a BizGroupUnitVO never equals a plain EntityVO with
        // the same ids.
        if (null == obj || getClass() != obj.getClass()) return false;

        final EntityVO bean = (EntityVO) obj;
        return new a_2()
                .a(objectId, bean.objectId)
                .a(itemId, bean.itemId)
                .a();
    }

    /**
     * Built from the same two fields as equals, so equal objects keep equal hash codes.
     */
    @Override
    public int hashCode() {
        return new b_2(17, 37)
                .a(objectId)
                .a(itemId)
                .a()
                ;
    }
}
