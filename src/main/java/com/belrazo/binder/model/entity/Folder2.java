package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class Folder2 extends EntityBase {

    public String getName() {
        return super.getString("name");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    /**
     * A new instance is built on every call, so compare parents with equals(), not ==.
     */
    public Folder2 getParent() {
        Folder2 parent = null;
        String itemId = super.getString("parent");
        if (!StringUtils.isEmpty(itemId)) {
            parent = new Folder2();
            parent.setItemId(itemId);
            parent.setObjectId(objectId);
        }
        return parent;
    }


    /**
     * Gets whether this folder has been deleted.
     *
     * @return <code>true</code> if this folder has been deleted; otherwise <code>false</code>.
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * @return the sequence number.
     */
    public long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * @return {@code true} if this is the sign folder; otherwise {@code false}.
     */
    public boolean isSignFolder() {
        // Compares the item id with a fixed literal, so a null item id gives false.
        return "sign_folder".equals(itemId);
    }

    /**
     * 0 for a folder at the top of the binder, one more for each parent above it.
     */
    public int getLevel() {
        int level = 0;
        for (Folder2 parent = getParent(); parent != null; parent = parent.getParent()) {
            level++;
        }
        return level;
    }

    public boolean canModify() {
        return !isDeleted() && !isSignFolder();
    }
}
