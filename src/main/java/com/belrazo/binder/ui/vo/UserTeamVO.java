/*
 * Maps a UserGroup to and from its itemId and objectId. getName builds a new UserGroup on every
 * call to read the name.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserGroup;

public class UserTeamVO
extends EntityVO {
    public UserGroup toTeam() {
        UserGroup userGroup = new UserGroup();
        userGroup.setItemId(this.getItemId());
        userGroup.setObjectId(this.getObjectId());
        return userGroup;
    }

    public String getName() {
        return toTeam().getName();
    }

    /**
     * Teams have no email address.
     */
    public String getEmail() {
        return null;
    }

    public void fromTeam(UserGroup userGroup) {
        this.setObjectId(userGroup.getObjectId());
        this.setItemId(userGroup.getItemId());
    }
}
