/*
 * Converts between a Category2 and a view item, copying only the object id and item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Category2;

public class CategoryViewItem extends EntityVO {
    public void fromUserCategory(Category2 userCategory) {
        setObjectId(userCategory.getObjectId());
        setItemId(userCategory.getItemId());
    }

    /**
     * The new Category2 gets only the two ids; every other field keeps its default.
     */
    public Category2 toUserCategory() {
        Category2 userCategory = new Category2();
        userCategory.setObjectId(this.getObjectId());
        userCategory.setItemId(this.getItemId());
        return userCategory;
    }
}
