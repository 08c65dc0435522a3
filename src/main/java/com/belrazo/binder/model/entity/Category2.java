/*
 * Wraps a category record whose category_type value selects at most one of the is...Category
 * checks: 0 default, 10 business library, 20 archived, 30 pinned, 40 binder and 50 org. Every
 * getter except the count rereads the stored property on each call.
 */
package com.belrazo.binder.model.entity;

public class Category2 extends EntityBase {

    /**
     * Held only in this object and set by callers; it is never read from or written to the stored
     * properties, so it starts at 0.
     */
    private int count;

    public String getName() {
        return super.getString("name");
    }

    public boolean isDefaultCategory() {
        return super.getInt("category_type") == 0;
    }

    public boolean isPinnedCategory() {
        return super.getInt("category_type") == 30;
    }

    public boolean isArchivedCategory() {
        return super.getInt("category_type") == 20;
    }

    public String getId() {
        return super.getString("id");
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    public boolean isBusinessLibrary() {
        return super.getInt("category_type") == 10;
    }

    /**
     * Binder and org categories hold the binder or org they stand for in target_id.
     */
    public boolean isBinderCategory() {
        return super.getInt("category_type") == 40;
    }

    public boolean isOrgCategory() {
        return super.getInt("category_type") == 50;
    }

    public String getTargetId() {
        return super.getString("target_id");
    }
}
