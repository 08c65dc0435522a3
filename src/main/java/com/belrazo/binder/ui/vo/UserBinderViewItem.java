/*
 * Converts between a Userboard and a view item, copying only the object id and item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Userboard;

public class UserBinderViewItem extends EntityVO {
    public UserBinderViewItem() {
    }

    public UserBinderViewItem(String objectId, String itemId) {
        setObjectId(objectId);
        setItemId(itemId);
    }

    public void fromUserBinder(Userboard userBinder) {
        setObjectId(userBinder.getObjectId());
        setItemId(userBinder.getItemId());
    }

    /**
     * The new Userboard carries only the two ids; every other field keeps its default.
     */
    public Userboard toUserBinder() {
        Userboard userBinder = new Userboard();
        userBinder.setObjectId(this.getObjectId());
        userBinder.setItemId(this.getItemId());
        return userBinder;
    }
}
