/*
 * Represents an organization unit whose name comes from the SDK. Its child units are listed with a
 * RETRIEVE_LIST request on the org_units property and added to a list that persists across loads.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrgUnit extends EntityBase {
    private List<OrgUnit> units;

    public String getName() {
        return super.getString("name");
    }

    public List<OrgUnit> loadOrgUnits() {
        // The list is created once and never cleared, so units from earlier loads stay in it.
        if (units == null) {
            units = new ArrayList<>();
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(super.getObjectId());
        req.setItemId(super.getItemId());
        req.putData("property", "org_units");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        List<JsonData> list = data.getDataList("org_units");
                        for (JsonData unitData : list) {
                            String id = unitData.getString("id");
                            // Looking the id up first keeps one OrgUnit per id, so a repeated load
                            // adds only ids not yet present. For example, if a load of a is
                            // followed by a list of a and b, only b is added.
                            OrgUnit unit = findUnit(id);
                            if (unit == null) {
                                unit = new OrgUnit();
                                unit.setObjectId(getObjectId());
                                unit.setItemId(id);
                                units.add(unit);
                            }
                        }
                    }
                }
            }
        });

        // Returns the live list, which gains units when the handler runs on a successful response.
        return units;
    }

    private OrgUnit findUnit(String itemId) {
        if (units != null && !units.isEmpty()) {
            for (OrgUnit unit : units) {
                if (StringUtils.equals(unit.getItemId(), itemId)) {
                    return unit;
                }
            }
        }
        return null;
    }
}
