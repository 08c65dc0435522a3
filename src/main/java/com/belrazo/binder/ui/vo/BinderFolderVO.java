/*
 * Copies objectId and itemId between a Folder2 entity and its view object. Nothing else is carried
 * across, so toBinderFolder yields a new Folder2 holding just those two ids.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder2;

public class BinderFolderVO
extends EntityVO {
    public void fromBinderFolder(Folder2 folder2) {
        this.setObjectId(folder2.getObjectId());
        this.setItemId(folder2.getItemId());
    }

    public Folder2 toBinderFolder() {
        Folder2 folder2 = new Folder2();
        folder2.setObjectId(this.getObjectId());
        folder2.setItemId(this.getItemId());
        return folder2;
    }
}
