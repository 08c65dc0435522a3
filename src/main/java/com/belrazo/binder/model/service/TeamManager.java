/*
 * Keeps one team in step with the server through the SDK client. subscribe opens a long request
 * that pushes team events, fetchMembers opens a subscribed member-list request, and the other
 * methods send single requests to rename, delete or leave the team, add or remove members, and
 * assign an owner. Member-list progress responses deliver the full list, later responses carry
 * per-member ADD, UPDATE and DELETE operations, and both go through membersById so one Team object
 * is reused per member id. The two open long requests are tracked by separate ids, and each is
 * unregistered before it is replaced. Pushed events go to the listener set in bindTeam, one-shot
 * results to each call's own callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Works on one UserGroup that bindTeam sets. Every request method reads team.getId(), so
 * bindTeam must run first or those methods throw NullPointerException.
 */
public class TeamManager implements MemberApi {
    private static final String TAG = TeamManager.class.getSimpleName();

    private BelrazoSdk client;

    /**
     * Cache of member objects keyed by member item id; filled by both member handlers, and entries
     * leave it only through DELETE operations in handleTeamMemberUpdate.
     */
    private Map<String, Team> membersById;
    private UserGroup team;

    /**
     * Id of the open member-list request from fetchMembers, or null when none is open.
     */
    private String retrieveRequestId;
    /**
     * Id of the open SUBSCRIBE_GROUP request, or null when not subscribed; unsubscribe checks it
     * to decide whether anything needs ending.
     */
    private String subscribeRequestId;

    /**
     * Listener for pushed team and member events. The request methods have a parameter of the same
     * name that shadows this field, so their results go to the caller's callback and not here.
     */
    private MemberApi.MemberChangeListener callback;

    /**
     * The SDK client is fetched once here and used by every request; the member cache starts
     * empty.
     */
    public TeamManager() {
        this.client = SdkProvider.getSdk();
        this.membersById = new HashMap<>();
    }

    /**
     * Only stores the two references: no request is sent, and any open request ids are left as
     * they are.
     */
    @Override
    public void bindTeam(UserGroup team, MemberApi.MemberChangeListener callback) {
        this.team = team;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Hides the member-list id while unsubscribe runs, so its cancelMemberRetrieval finds
        // nothing to cancel, then restores it. For example, with a member list open under id r and
        // a subscription under s, calling subscribe ends s, keeps r registered, and opens a new
        // subscription.
        String openRetrieveId = retrieveRequestId;
        retrieveRequestId = null;
        unsubscribe();
        retrieveRequestId = openRetrieveId;

        // A fresh id per call, so handlers registered under an earlier subscription id are never
        // reused.
        subscribeRequestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before sendLongRequest sends the request, so the first
        // pushed event already has a receiver. Progress responses are ignored.
        client.registerSubscribeListener(subscribeRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {

            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Final responses on this id carry pushed team events.
                handleTeamUpdate(response);
            }
        });

        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP");
        req.setRequestId(subscribeRequestId);
        req.setObjectId(team.getId());
        // Marks the request as a subscription so the server keeps pushing events on this id.
        req.setSubscribed(true);
        Log.i(TAG, "subscribe(), request={}", req);
        client.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // Skips everything when no subscription is open, so repeated calls do nothing after the
        // first.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP");
            req.setRequestId(subscribeRequestId);
            req.setObjectId(team.getId());
            Log.i(TAG, "unsubscribe(), request={}", req);
            // Sent with a null handler, so no reply to the unsubscribe is processed.
            client.sendRequestWithHandler(req, null);
            // Removes the handler registered under the old id, and nulling the id keeps the next
            // check from sending UNSUBSCRIBE_GROUP again.
            client.unregisterLongRequest(subscribeRequestId);
            subscribeRequestId = null;
        }
        // Runs even when no subscription was open, so unsubscribe also ends any member-list
        // request, except when called from subscribe, where that id is hidden.
        cancelMemberRetrieval();
    }

    @Override
    public void updateTeamName(final String newName, final AsyncCallbacks.Callback<UserGroup> callback) {
        // StringUtils.isEmpty is true for null and for "", so both throw before any request is
        // built.
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("name must not be empty");
        }

        // A null-safe comparison; an unchanged name completes right away with the bound team and
        // sends nothing.
        if (StringUtils.equals(newName, team.getName())) {
            Log.w(TAG, "updateTeamName(), the name is not changed, do nothing");
            if (callback != null) {
                callback.onCompleted(team);
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // The team is named twice: by its id as the object id and by its item id in team_id.
        req.setObjectId(team.getId());
        req.putData("team_id", team.getItemId());
        req.putData("name", newName);
        Log.i(TAG, "updateTeamName(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success the bound team is passed back as it is; nothing here writes newName
                // into it.
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(team);
                    }
                } else {
                    // Callers may pass a null callback; every result path checks for it.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteTeam(final AsyncCallbacks.Callback<UserGroup> callback) {
        JsonRequest req = new JsonRequest("DELETE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the team id travels in the data as object_id rather than through setObjectId.
        req.putData("object_id", team.getId());
        Log.i(TAG, "deleteTeam(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // Completes with the bound team object, which this method does not
                        // otherwise change or clear.
                        callback.onCompleted(team);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void addMembers(InviteesVO invitees, final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getId());
        // invitees must not be null. Emails and user ids are each added only when non-empty, so
        // with both empty the request carries neither key.
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.putData("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }
        Log.i(TAG, "addMembers(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // The callback is typed Void, so success always reports null.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeMember(Team member, final AsyncCallbacks.Callback<Team> callback) {
        // A null member only logs and returns, so the callback is never called in that case.
        if (member == null) {
            Log.w(TAG, "removeMember(), <member> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("GROUP_REMOVE_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getId());
        // Members are identified by item id, the same key membersById uses.
        req.putData("member_id", member.getItemId());
        Log.i(TAG, "removeMember(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // Although the callback is typed Team, success reports null rather than
                        // the removed member.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setAsTeamOwner(Team member, final AsyncCallbacks.Callback<Team> callback) {
        JsonRequest req = new JsonRequest("GROUP_ASSIGN_OWNER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getId());
        // The member goes in as the request's item id, not in the data; member must not be null
        // because it is read without a check.
        req.setItemId(member.getItemId());
        Log.i(TAG, "setAsTeamOwner(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void leaveTeam(final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("LEAVE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        // Like deleteTeam, the team id goes in the data as object_id.
        req.putData("object_id", team.getId());
        Log.i(TAG, "leaveTeam(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchMembers(final AsyncCallbacks.Callback<List<Team>> callback) {

        // Drops the previous list request first, so only one member-list handler stays registered
        // at a time.
        cancelMemberRetrieval();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        retrieveRequestId = UUID.randomUUID().toString();
        req.setRequestId(retrieveRequestId);
        req.setObjectId(team.getId());
        // Registered before the send below. Progress responses deliver the full list to this
        // call's callback; final responses deliver incremental changes to the bound listener.
        client.registerSubscribeListener(retrieveRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleTeamMemberResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTeamMemberUpdate(response);
            }
        });
        req.putData("property", "group_users");
        // Keeps the list subscribed so later member changes arrive on the same id.
        req.setSubscribed(true); // listen to update
        client.sendLongRequest(req);
    }

    /**
     * Reads the event name from the data's name key. GROUP_OWNER_CHANGED calls onOwnerChanged with
     * null, since no member is looked up; GROUP_UPDATED calls onTeamUpdated; any other name is
     * only logged.
     */
    private void handleTeamUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTeamUpdate(), no response content");
            return;
        }
        JsonData data = response.getData();
        if (data != null) {
            String eventName = data.getString("name");
            Log.i(TAG, "handleTeamUpdate(), eventName={}", eventName);
            if ("GROUP_OWNER_CHANGED".equals(eventName)) {
                if (callback != null) {
                    callback.onOwnerChanged(null);
                }
            } else if ("GROUP_UPDATED".equals(eventName)) {
                if (callback != null) {
                    callback.onTeamUpdated();
                }
            }
        } else {
            Log.w(TAG, "handleTeamUpdate(), no response data");
        }
    }

    /**
     * Only removes the local registration; unlike unsubscribe, no request is sent to the server.
     */
    private void cancelMemberRetrieval() {
        if (!StringUtils.isEmpty(retrieveRequestId)) {
            client.unregisterLongRequest(retrieveRequestId);
            retrieveRequestId = null;
        }
    }

    /**
     * Builds the list in the order the ids arrive, reusing a cached Team for a known id and
     * creating and caching one otherwise. For ids a and b with only a cached, the callback gets
     * the cached a and a new b, and the cache gains b. Missing data or a missing group_users list
     * still completes, with an empty list; a repeated id adds the same object twice.
     */
    private void handleTeamMemberResponse(JsonResponse response, AsyncCallbacks.Callback<List<Team>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberResponse(), no response content!");
            return;
        }
        if (response.isSuccess()) {
            List<Team> members = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataUsers = data.getDataList("group_users");
                if (dataUsers != null) {
                    for (JsonData userData : dataUsers) {
                        String id = userData.getString("id");
                        Team member = membersById.get(id);
                        if (member == null) {
                            member = new Team();
                            member.setItemId(id);
                            member.setObjectId(team.getId());
                            membersById.put(id, member);
                        }
                        members.add(member);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(members);
            }
        } else {
            // A failed list response goes to onError with the server's error code and description.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies per-member operations from group_users. ADD reuses or creates the cached member,
     * UPDATE reports only ids already cached, and DELETE removes from the cache and reports only
     * ids that were there; other operations are skipped. For ADD x, UPDATE y (unknown) and DELETE
     * z (cached), the listener gets onMembersAdded with x and onMembersRemoved with z, and no
     * update call.
     */
    private void handleTeamMemberUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberUpdate(), no response content!");
            return;
        }
        // Unsuccessful updates are dropped without telling the listener.
        if (response.isSuccess()) {
            JsonData data = response.getData();
            if (data != null) {
                List<Team> updatedArray = null;
                List<Team> addedArray = null;
                List<Team> deletedArray = null;
                List<JsonData> dataUsers = data.getDataList("group_users");
                if (dataUsers != null) {
                    for (JsonData item : dataUsers) {
                        // Only the id and operation are read, so UPDATE reports the cached object
                        // unchanged.
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            Team member = membersById.get(id);
                            if (member == null) {
                                member = new Team();
                                member.setItemId(id);
                                member.setObjectId(team.getId());
                                membersById.put(id, member);
                            }
                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(member);
                        } else if ("UPDATE".equals(operation)) {
                            Team member = membersById.get(id);
                            if (member != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(member);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Team member = membersById.remove(id);
                            if (member != null) {
                                if (deletedArray == null) {
                                    deletedArray = new ArrayList<>();
                                }
                                deletedArray.add(member);
                            }
                        }
                    }
                }

                // The three lists are created only when needed; calls go out in the order added,
                // updated, removed, each only for a non-empty list.
                if (callback != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        callback.onMembersAdded(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        callback.onMembersUpdated(updatedArray);
                    }
                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        callback.onMembersRemoved(deletedArray);
                    }
                }
            }
        }
    }
}
