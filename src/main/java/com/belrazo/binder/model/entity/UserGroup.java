/*
 * Wraps a user group read by key from the core, with a name and email that can be set locally.
 * getMembers sends a RETRIEVE_LIST request for the group_users property and turns each returned
 * entry into a Team tied to this group's id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserGroup extends EntityBase {
    private static final String TAG = UserGroup.class.getSimpleName();

    public UserGroup() {
    }

    public UserGroup(String objectId, String itemId) {
        super(objectId, itemId);
    }


    public String getId() {
        return super.getString("id");
    }

    public String getName(){
        // A locally set name wins even when empty; only null falls back to the stored name.
        return name != null ? name : super.getString("name");
    }

    // set locally for a team that is not read from the core
    private String name;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get the list of users in the UserGroup
     */
    public List<Team> getMembers() {
        // Filled only inside the response handler, so the returned list holds members only if the
        // handler has run before sendRequestWithHandler returns.
        List<Team> members = new ArrayList<Team>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        // Targets the group's stored id property rather than the inherited object id, and sets no
        // item id.
        request.setObjectId(getId());
        request.putData("property", "group_users");

        Log.i(TAG, "getMembers(), request={}", request);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResultType type = jsonResponse.getResultType();
                if(type == JsonResponse.ResultType.SUCCESS) {
                    JsonData jsonData = jsonResponse.getData();
                    // Null data or a missing list leaves the result empty, as does any result
                    // other than SUCCESS.
                    List<JsonData> groupUserList = jsonData != null ? jsonData.getDataList("group_users") : null;
                    if(groupUserList != null) {
                        for (JsonData groupUser : groupUserList) {
                            String id = groupUser.getString("id");

                            Team member = new Team();
                            member.setItemId(id);
                            // Each member's object id is the group id, not the id of its own
                            // entry.
                            member.setObjectId(UserGroup.this.getId());
                            members.add(member);
                        }
                    }
                }
            }
        });

        return members;
    }

    public int getMembersCount(){
        // Reads the stored value as a long and narrows it to int.
        return (int)super.getLong("members_count");
    }

    public boolean isOwner(){
        return super.getBoolean("is_owner");
    }

    public int getType(){
        return super.getInt("type");
    }

    public String getDescription() {
        return super.getString("description");
    }
}
