/*
 * Queries the organization's units and members through the SDK client and delivers them as OrgUnit
 * and CheckableMember lists to a Callback. Every method first checks the profile service's name,
 * used as the org id; when it is empty, error 404 is reported synchronously and nothing is sent.
 * Otherwise each method builds a JsonRequest with a random request id and the org id as object id,
 * sends it, and parses the reply in an anonymous handler. The two member queries share
 * handleMemberList. Only retrieveRootUnits keeps objects in unitCache, so repeated root queries
 * hand back the same OrgUnit instances.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class OrgUnitServiceImpl implements OrgUnitService {
    private static final String TAG = OrgUnitServiceImpl.class.getSimpleName();
    private BelrazoSdk client;
    /**
     * Root units keyed by item id. It is filled only by retrieveRootUnits and never cleared, so it
     * grows with each distinct id seen over this object's life.
     */
    private Map<String, OrgUnit> unitCache;

    public OrgUnitServiceImpl() {
        client = SdkProvider.getSdk();
        unitCache = new HashMap<String, OrgUnit>();
    }

    @Override
    public void retrieveRootUnits(final Callback<Collection<OrgUnit>> callback) {
        // An empty org id fails at once with code 404 and the message below, before any request is
        // built.
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getName())) {
            Log.w(TAG, "retrieveRootGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
        } else {
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(MyProfileInteractorImpl.getInstance().getName());
            // Asks for the org_units property of the org object; the reply lists the units under
            // the same key.
            req.putData("property", "org_units");
            Log.i(TAG, "retrieveRootGroupUnits(), req={}", req);
            client.sendRequestWithHandler(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType status = response.getResultType();
                    if (status == ResultType.SUCCESS) {
                        JsonData data = response.getData();
                        List<OrgUnit> unitList = new ArrayList<OrgUnit>();
                        if (data != null) {
                            List<JsonData> unitsData = data.getDataList("org_units");
                            if (unitsData != null) {
                                // Each entry contributes only its id, and an id already in
                                // unitCache reuses that instance. For example, ids [u1, u2] and
                                // then [u2, u3] create u1, u2 and u3 once each, and the second
                                // list holds the same u2 object as the first.
                                for (JsonData unitData : unitsData) {
                                    String id = unitData.getString("id");
                                    OrgUnit unit = unitCache.get(id);
                                    if (unit == null) {
                                        unit = new OrgUnit();
                                        unit.setObjectId(MyProfileInteractorImpl.getInstance().getName());// get org id
                                        unit.setItemId(id);
                                        unitCache.put(id, unit);
                                    }
                                    unitList.add(unit);
                                }
                            }
                        }
                        // A success with no data or no org_units list still completes, with an
                        // empty list.
                        if (callback != null) {
                            callback.onCompleted(unitList);
                        }
                    } else {
                        if (callback != null) {
                            // Non-success replies pass the server's error code and description
                            // straight through.
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void retrieveGroupMembers(OrgUnit unit, int startFrom, int limit,
            final Callback<List<CheckableMember>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getName())) {
            Log.w(TAG, "retrieveGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
        } else {
            JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(MyProfileInteractorImpl.getInstance().getName());
            // A null unit leaves the item id unset, so the query is addressed to the org object
            // alone.
            if (unit != null) {
                req.setItemId(unit.getItemId());
            }
            // start and limit go into the request unchanged; no range checks are made here.
            req.putData("start", startFrom);
            req.putData("limit", limit);
            // Never recursive here. With a null unit no item id is set, whereas
            // searchGroupMembers turns recursive for a null unit.
            req.putData("recursively", false);
            Log.i(TAG, "retrieveGroupMembers(), req={}", req);
            client.sendRequestWithHandler(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleMemberList(response, callback);
                }
            });
        }
    }

    @Override
    public void searchGroupUnits(OrgUnit unit, String keyword, final Callback<List<OrgUnit>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getName())) {
            Log.w(TAG, "searchGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
        } else {
            JsonRequest req = new JsonRequest("SEARCH_ORG_UNIT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(MyProfileInteractorImpl.getInstance().getName());// get org id
            // Unlike the member queries, a null unit still sets an item id, as an empty string; a
            // null keyword is likewise sent as an empty string.
            req.setItemId(unit == null ? "" : unit.getItemId());
            req.putData("keyword", keyword == null ? "" : keyword);
            Log.i(TAG, "searchGroupUnits(), req={}", req);
            client.sendRequestWithHandler(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType status = response.getResultType();
                    if (status == ResultType.SUCCESS) {
                        List<OrgUnit> unitList = new ArrayList<OrgUnit>();
                        JsonData data = response.getData();
                        if (data != null) {
                            List<JsonData> unitsData = data.getDataList("org_units");
                            if (unitsData != null) {
                                for (JsonData unitData : unitsData) {
                                    // Search results bypass unitCache. Each call creates new
                                    // OrgUnit objects, even for ids that retrieveRootUnits already
                                    // cached, so these are never the same instances as the cached
                                    // ones.
                                    OrgUnit unit = new OrgUnit();
                                    unit.setObjectId(MyProfileInteractorImpl.getInstance().getName());// get org id
                                    unit.setItemId(unitData.getString("id"));
                                    unitList.add(unit);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(unitList);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void searchGroupMembers(OrgUnit unit, String keyword, int startFrom, int limit,
                                    final Callback<List<CheckableMember>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getName())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
        } else {
            JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(MyProfileInteractorImpl.getInstance().getName());
            if (unit != null) {
                req.setItemId(unit.getItemId());
            }
            // keyword is the only field this request adds over retrieveGroupMembers; a null
            // keyword becomes an empty string.
            req.putData("keyword", keyword == null ? "" : keyword);
            req.putData("start", startFrom);
            req.putData("limit", limit);
            req.putData("recursively", (unit == null)); // if no unit specified then search org wide
            Log.i(TAG, "searchGroupMembers(), req={}", req);
            client.sendRequestWithHandler(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleMemberList(response, callback);
                }
            });
        }
    }

    /**
     * Parses replies for both SEARCH_ORG_MEMBER requests. It reads ids from group_users and wraps
     * each in a new CheckableMember tagged with the org id, with no caching. On success, missing
     * data or a missing list yields an empty list; on failure, the server's error code and
     * description are forwarded.
     */
    private void handleMemberList(JsonResponse response,
            final Callback<List<CheckableMember>> callback) {
        ResultType status = response.getResultType();
        if (status == ResultType.SUCCESS) {
            List<CheckableMember> memberList = new ArrayList<CheckableMember>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> membersData = data.getDataList("group_users");
                if (membersData != null) {
                    for (JsonData memberData : membersData) {
                        String id = memberData.getString("id");
                        CheckableMember member = new CheckableMember();
                        member.setObjectId(MyProfileInteractorImpl.getInstance().getName());
                        member.setItemId(id);
                        memberList.add(member);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(memberList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
