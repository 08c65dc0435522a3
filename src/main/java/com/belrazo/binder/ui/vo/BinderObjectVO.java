/*
 * Mirrors a Binder2 entity's objectId and itemId in a view object, and also keeps the objectId in
 * innerObjectId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder2;

public class BinderObjectVO
extends EntityVO {
    private String innerObjectId;

    public String getInnerObjectId() {
        return this.innerObjectId;
    }

    public void setInnerObjectId(String innerObjectId) {
        this.innerObjectId = innerObjectId;
    }

    public void fromBinderObject(Binder2 binder2) {
        this.setObjectId(binder2.getObjectId());
        this.setItemId(binder2.getItemId());
        // innerObjectId receives the entity's objectId on load. toBinderObject never reads it
        // back, so later changes to innerObjectId do not reach the Binder2.
        this.setInnerObjectId(binder2.getObjectId());
    }

    public Binder2 toBinderObject() {
        Binder2 binder2 = new Binder2();
        binder2.setObjectId(this.getObjectId());
        binder2.setItemId(this.getItemId());
        return binder2;
    }
}
