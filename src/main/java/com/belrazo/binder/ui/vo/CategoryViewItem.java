package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

/**
 * Copies only objectId and itemId, in either direction, like UserBinderViewItem.
 */
public class CategoryViewItem extends EntityVO {
    public void fromUserCategory(UserCategory userCategory) {
        setObjectId(userCategory.getObjectId());
        setItemId(userCategory.getItemId());
    }

    public UserCategory toUserCategory() {
        UserCategory userCategory = new UserCategory();
        userCategory.setObjectId(this.getObjectId());
        userCategory.setItemId(this.getItemId());
        return userCategory;
    }
}
