/*
 * Copies objectId and itemId between a Page2 entity and its view object. toBinderPage returns a
 * new Page2 on every call.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Page2;

public class BinderPageVO
extends EntityVO {
    public void fromBinderPage(Page2 page2) {
        this.setObjectId(page2.getObjectId());
        this.setItemId(page2.getItemId());
    }

    public Page2 toBinderPage() {
        Page2 page2 = new Page2();
        page2.setObjectId(this.getObjectId());
        page2.setItemId(this.getItemId());
        return page2;
    }
}
