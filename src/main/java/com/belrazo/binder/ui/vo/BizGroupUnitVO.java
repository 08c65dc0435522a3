/*
 * Converts between the OrgUnit entity and a view object by copying objectId and itemId in each
 * direction; no other field of the entity is carried across.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

public class BizGroupUnitVO extends EntityVO {
    public void copyFromGroupUnit(OrgUnit bizGroupUnit) {
        setObjectId(bizGroupUnit.getObjectId());
        setItemId(bizGroupUnit.getItemId());
    }

    public OrgUnit toGroupUnit() {
        OrgUnit bizGroupUnit = new OrgUnit();
        bizGroupUnit.setObjectId(getObjectId());
        bizGroupUnit.setItemId(getItemId());
        return bizGroupUnit;
    }
}
