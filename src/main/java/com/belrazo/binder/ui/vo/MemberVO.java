/*
 * Rebuilds a BinderMember from itemId and objectId on every call. As a result, getName and
 * getEmail each read the display name or email from a new entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

public class MemberVO
extends EntityVO {
    public BinderMember toMember() {
        BinderMember binderMember = new BinderMember();
        binderMember.setItemId(super.getItemId());
        binderMember.setObjectId(super.getObjectId());
        return binderMember;
    }

    public String getName() {
        return toMember().getDisplayName();
    }

    public String getEmail() {
        return toMember().getEmail();
    }
}
