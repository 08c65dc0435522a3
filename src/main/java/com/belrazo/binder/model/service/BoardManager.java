/*
 * Keeps one binder's client-side state in step with the server and turns binder operations into
 * JSON requests sent through the shared SDK client. Three long-lived subscriptions each keep their
 * request id in a field: one for the binder itself, one for its members and one for its tags. A
 * progress handler registered under that id feeds every message into handlers that update
 * memberMap or tagMap, track the sync state and notify the binder or tag listener. One-shot
 * operations build a request with a fresh random id and report through their own callback. These
 * include invites, renames, signature steps, tag creation and lookups. The binder's object id must
 * be set, through loadBinder or loadBinderById, before these requests mean anything, because every
 * request reads it from binder.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SyncStatuses.SyncState;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class BoardManager implements BinderController {
    private static final String TAG = BoardManager.class.getSimpleName();
    /**
     * SDK client taken from SdkProvider at construction. Every request, subscription registration,
     * off flag and stored binder property read by this class goes through it.
     */
    private BelrazoSdk apiClient;
    /**
     * Never null after either constructor. Its object id is the target of nearly every request and
     * is set by loadBinder or loadBinderById; its owner, self member, access type and email are
     * read here.
     */
    private Binder2 binder;
    /**
     * Members keyed by item id, shared by the subscription handlers, retrieveMembers and typing
     * events, so one id maps to one BinderMember instance across calls. Only a DELETE entry on the
     * member subscription removes an entry; release and the unsubscribe methods leave the map as
     * it is.
     */
    private Map<String, BinderMember> memberMap;
    /**
     * Tags keyed by item id. The tag subscription's progress path fills it from full lists, and
     * its response path applies ADD, UPDATE and DELETE entries.
     */
    private Map<String, KeyValue> tagMap = new HashMap<>();

    /**
     * Request id of the binder subscription; null or empty means none is open. subscribeBinder
     * reuses it when set, and unsubscribeBinder clears it.
     */
    private String binderSubscribeRequestId;
    /**
     * Id of the member subscription's handler. subscribeMembers drops the previous one first, so
     * this class has at most one member handler registered at a time.
     */
    private String membersSubscribeRequestId;
    /**
     * Id of the tag subscription's handler, replaced in the same way by subscribeTags.
     */
    private String tagsSubscribeRequestId;

    /**
     * Last sync state set by handleSubscribeResponse; null before any message and after release.
     * When it is null or NONE, the next up-to-date message also fires onBinderLoadSuccess(true).
     */
    private SyncState state;
    /**
     * Receives binder, member and typing events. Only one is held, and addListeners replaces it.
     */
    private BinderListener listener;
    /**
     * Receives the created, updated and deleted tag groups from handleTagsUpdate.
     */
    private BinderTagListener tagListener;

    /**
     * Starts with an empty Binder2 whose object id must be set through loadBinder or
     * loadBinderById before requests target a real binder.
     */
    public BoardManager() {
        apiClient = SdkProvider.getSdk();
        binder = new Binder2();
        memberMap = new HashMap<>();
    }

    /**
     * A null binderObject is replaced by an empty Binder2, so the binder field is never null after
     * construction.
     */
    public BoardManager(Binder2 binderObject) {
        apiClient = SdkProvider.getSdk();
        binder = binderObject;
        if (binder == null) {
            binder = new Binder2();
        }
        memberMap = new HashMap<>();
    }

    @Override
    public void addBinderListener(BinderListener callback) {
        addListeners(callback, null);
    }

    @Override
    public void addListeners(BinderListener callback, BinderTagListener tagCallback) {
        listener = callback;
        tagListener = tagCallback;
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    @Override
    public Userboard getUserBinder() {
        return binder == null ? null : binder.getUserBoard();
    }

    @Override
    public void loadBinder(Userboard userBinder, Callback<SyncState> callback) {
        if (userBinder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
        } else {
            // The id must be set first because subscribeBinder reads it from binder when building
            // SUBSCRIBE_BOARD.
            binder.setObjectId(userBinder.getBoardId());

            // then sync the binder from server
            subscribeBinder(callback);
        }
    }

    @Override
    public void loadBinderById(String binderId, Callback<SyncState> callback) {
        // The id is stored only when it is not empty. Otherwise the callback gets a local
        // 404.
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
        } else {
            binder.setObjectId(binderId);
            subscribeBinder(callback);
        }
    }

    @Override
    public void subscribeTags() {
        if (binder == null) {
            Log.w(TAG, "subscribeTags: <mBinder> cannot be null!");
            return;
        }

        // Drops any earlier tag handler first, so two handlers never feed tagMap at once.
        unsubscribeTags();

        // The handler is registered under the new id before the request is sent, so messages for
        // that id have a handler to reach.
        tagsSubscribeRequestId = UUID.randomUUID().toString();
        apiClient.registerSubscribeListener(tagsSubscribeRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTagsUpdate(response);
            }

            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleTagsResponse(response);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setSubscribed(true);
        req.setRequestId(tagsSubscribeRequestId);
        req.setObjectId(binder.getObjectId());
        req.putData("property", "tags");

        Log.i(TAG, "subscribeTags: req={}", req);
        apiClient.sendLongRequest(req);
    }

    /**
     * Applies one batch of incremental tag changes. ADD reuses the tag already in tagMap or
     * creates and stores one. UPDATE reports only tags already known. DELETE removes and reports
     * known tags. Unknown ids in UPDATE or DELETE, and unknown operations, are dropped. Example:
     * with an empty tagMap, entries [ADD a, UPDATE b, DELETE a] yield created [a], no updated
     * group and deleted [a], leaving tagMap empty.
     */
    private void handleTagsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsUpdate: no response content!");
            return;
        }

        // A failed response is ignored without telling the tag listener.
        if (response.isSuccess()) {
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataTags = data.getDataList("tags");
                if (dataTags != null) {
                    List<KeyValue> updatedArray = new ArrayList();
                    List<KeyValue> addedArray = new ArrayList();
                    List<KeyValue> deletedArray = new ArrayList();
                    for(JsonData item : dataTags) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");

                        if ("ADD".equals(operation)) {
                            KeyValue tag = tagMap.get(id);
                            if (tag == null) {
                                tag = new KeyValue();
                                tag.setItemId(id);
                                tag.setObjectId(binder.getObjectId());
                                tagMap.put(id, tag);
                            }
                            addedArray.add(tag);
                        }else if ("UPDATE".equals(operation)) {
                            KeyValue tag = tagMap.get(id);
                            if (tag != null) {
                                updatedArray.add(tag);
                            }
                        } else if ("DELETE".equals(operation)) {
                            KeyValue tag = tagMap.remove(id);
                            if (tag != null) {
                                deletedArray.add(tag);
                            }
                        }
                    }
                    // tagMap has already been changed at this point, even when no tag listener is
                    // set. Each group is sent only if it is not empty, always in the order
                    // created, updated, deleted.
                    if (tagListener != null) {
                        if(!addedArray.isEmpty()) {
                            tagListener.onBinderTagsCreated(addedArray);
                        }
                        if(!updatedArray.isEmpty()) {
                            tagListener.onBinderTagsUpdated(updatedArray);
                        }
                        if(!deletedArray.isEmpty()) {
                            tagListener.onBinderTagsDeleted(deletedArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a full tag list delivered on the progress path. Each entry puts a new KeyValue holding
     * only the id and binder object id under its id, replacing any earlier instance. Ids missing
     * from this list stay in tagMap, and the tag listener is not told.
     */
    private void handleTagsResponse(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsResponse: no response content!");
            return;
        }

        if (response.isSuccess()) {
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataTags = data.getDataList("tags");
                if (dataTags != null) {
                    for(JsonData item : dataTags) {
                        KeyValue tag = new KeyValue();
                        String id = item.getString("id");
                        tag.setItemId(id);
                        tag.setObjectId(binder.getObjectId());
                        tagMap.put(id, tag);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        unsubscribeBinder();
        unsubscribeMembers();
        unsubscribeTags();

        // Clearing the state makes the first up-to-date message after a later subscription count
        // as a first load again.
        state = null;
        listener = null;
    }

    @Override
    public void setBinderOff(boolean off) {
        apiClient.setBinderOff(binder.getObjectId(), off);
    }

    @Override
    public boolean hasWritePermission() {
        return binder.getAccessType() >= 200;
    }

    @Override
    public String getBinderEmail() {
        return binder.getEmail();
    }

    @Override
    public void updateDescription(String newDescription) {
        if (newDescription == null) {
            newDescription = "";
        }

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setObjectId(binder.getObjectId());
        req.setRequestId(requestId);
        req.putData("description", newDescription);

        Log.i(TAG, "updateDescription(), request={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "response for " + requestId + ": " + response);
            }
        });
    }

    @Override
    public void deleteBinder(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("DELETE_BOARD");
        req.setRequestId(requestId);
        req.putData("object_id", binder.getObjectId());

        Log.i(TAG, "deleteBinder(), request={}", req);

        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                // Only SUCCESS completes the callback. Any other result type reports the server's
                // error code and description, and the same rule holds in the other one-shot
                // handlers here.
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String notifyText, boolean silent, Callback<Void> callback) {
        inviteMembersWithNotify(invitees, accessType, notifyText, silent, false, callback);
    }

    @Override
    public void inviteMembersWithNotify(final InviteesVO invitees, final int accessType, final String notifyText, final boolean silent, final boolean notify, final Callback<Void> callback) {
        if (isRegularMember()) {
            getBinderProperties(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> response) {
                    Log.i(TAG, "fetchOwnerCap: completed");
                    // A missing key covers both a success without group_cap data and a null map;
                    // both fall back to the batched invite.
                    if (response == null || !response.containsKey("has_board_owner_delegate")) {
                        sendInvitesBatch(invitees, accessType, notifyText, silent, notify, callback);
                        return;
                    }

                    if (response.containsKey("has_board_owner_delegate")) {
                        boolean value = (boolean) response.get("has_board_owner_delegate");
                        Log.i(TAG, "fetchOwnerCap: value={}", value);

                        if (value) {
                            // In the split path the same callback goes to every request, so it may
                            // be called once per invitee, with a mix of completions and errors.
                            sendSeparatedInvites(invitees, accessType, notifyText, silent, notify, callback);
                        } else {
                            sendInvitesBatch(invitees, accessType, notifyText, silent, notify, callback);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, message);
                    // Any getBinderProperties failure, including the local 404s for a missing owner or
                    // group id, falls back to the batched invite.
                    sendInvitesBatch(invitees, accessType, notifyText, silent, notify, callback);
                }
            });
        } else {
            sendInvitesBatch(invitees, accessType, notifyText, silent, notify, callback);
        }
    }

    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgIds, int accessType, String notifyText, boolean silent, boolean notify, final Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        // Reads the off flag stored by setBinderOff for this binder id.
        if (apiClient.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("access_type", accessType);
        if (emails != null && !emails.isEmpty()) {
            req.putData("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            req.putData("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(notifyText)) {
            req.putData("message", notifyText);
        }
        if (orgIds != null && !orgIds.isEmpty()) {
            req.putData("cross_org_unique_ids", orgIds);
        }

        req.putOption("email_off", silent);
        req.putOption("invite_directly", notify);

        Log.i(TAG, "sendInvite(), request={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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

    /**
     * Sends every kind of invitee in one BOARD_INVITE, with the same data keys, options and silent
     * rule as sendInvite, so the callback is called once for the whole batch.
     */
    private void sendInvitesBatch(InviteesVO invitees, int accessType, String notifyText, boolean silent, boolean notify, Callback<Void> callback) {
        Log.i(TAG, "sendInvites()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        if (apiClient.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("access_type", accessType);
        List<String> value = invitees.getEmails();
        if (value != null && !value.isEmpty()) {
            req.putData("emails", value);
        }
        value = invitees.getUserIds();
        if (value != null && !value.isEmpty()) {
            req.putData("user_ids", value);
        }
        value = invitees.getUniqueIds();
        if (value != null && !value.isEmpty()) {
            req.putData("unique_ids", value);
        }
        value = invitees.getTeamIds();
        if (value != null && !value.isEmpty()) {
            req.putData("team_ids", value);
        }
        if (!StringUtils.isEmpty(notifyText)) {
            req.putData("message", notifyText);
        }

        // Turns the org map into the request's list shape, one entry per org key. Example: {o1:
        // [u1, u2]} becomes [{org_id: o1, unique_ids: [u1, u2]}]. A key whose list is null or
        // empty is still sent, and entries follow the map's key-set order.
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<>();

            Set<String> keySet = orgIds.keySet();
            for (String key : keySet) {
                Map<String, Object> orgEntry = new HashMap<>();
                orgEntry.put("org_id", key);
                orgEntry.put("unique_ids", orgIds.get(key));

                orgList.add(orgEntry);
            }

            req.putData("cross_org_unique_ids", orgList);
        }

        req.putOption("email_off", silent);
        req.putOption("invite_directly", notify);

        Log.i(TAG, "sendInvites(), request={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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

    /**
     * Sends one BOARD_INVITE per single invitee: each email, user id, unique id and team id, then
     * each unique id of each org paired with its org id. Requests go out in that order without
     * waiting for earlier results. Unlike sendInvitesBatch, org keys with a null or empty list are
     * skipped. Example: {o1: [u1, u2]} sends two requests, one for u1 and one for u2.
     */
    private void sendSeparatedInvites(InviteesVO invitees, int accessType, String notifyText, boolean silent, boolean notify, Callback<Void> callback) {
        Log.i(TAG, "sendSeparatedInvites()");

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                sendInvite(Arrays.asList(email), null, null, null, null, accessType, notifyText, silent, notify, callback);
            }
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            for (String userId : userIds) {
                sendInvite(null, Arrays.asList(userId), null, null, null, accessType, notifyText, silent, notify, callback);
            }
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            for (String uniqueId : uniqueIds) {
                sendInvite(null, null, Arrays.asList(uniqueId), null, null, accessType, notifyText, silent, notify, callback);
            }
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            for (String teamId : teamIds) {
                sendInvite(null, null, null, Arrays.asList(teamId), null, accessType, notifyText, silent, notify, callback);
            }
        }

        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            Set<String> keySet = orgIds.keySet();
            for (String key : keySet) {
                List<String> uniqueIdList = orgIds.get(key);
                if (uniqueIdList == null || uniqueIdList.isEmpty()) {
                    continue;
                }

                for (String uniqueId : uniqueIdList) {
                    // Each org invite gets its own one-entry list, so a request names exactly one
                    // org and one unique id.
                    List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> org = new HashMap<>();
                    org.put("org_id", key);
                    org.put("unique_ids", Arrays.asList(uniqueId));
                    orgList.add(org);
                    sendInvite(null, null, null, null, orgList, accessType, notifyText, silent, notify, callback);
                }
            }
        }
    }

    @Override
    public boolean isAutoRecording() {
        return apiClient.getBoolean(binder.getObjectId(), "", "auto_recording");
    }

    @Override
    public void loadMemberList(Callback<List<BinderMember>> callback) {
        subscribeMembers(false, callback);
    }

    @Override
    public void subscribeMembers(boolean excludeBots, final Callback<List<BinderMember>> callback) {
        unsubscribeMembers();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        membersSubscribeRequestId = UUID.randomUUID().toString();
        apiClient.registerSubscribeListener(membersSubscribeRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersUpdate(response, excludeBots);
            }

            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, excludeBots);
            }
        });

        req.setRequestId(membersSubscribeRequestId);
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        req.putData("property", "users");

        Log.i(TAG, "subscribeMembers(), req={}", req);
        apiClient.sendLongRequest(req);
    }

    /**
     * A single request with no subscription: only the callback hears the result and the listener
     * gets no events. It shares memberMap with subscribeMembers.
     */
    @Override
    public void retrieveMembers(boolean excludeBots, final Callback<List<BinderMember>> callback) {
        // With no binder the method returns without calling the callback.
        if (binder == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        req.putData("property", "users");

        Log.i(TAG, "retrieveMembers(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, excludeBots);
            }
        });
    }

    @Override
    public void copyResource(Resource resource, Userboard targetBinder, final Callback<Void> callback) {
        if (resource == null || targetBinder == null) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("resource_id", resource.getItemId());
        req.putData("to_board_id", targetBinder.getBoardId());

        Log.i(TAG, "copyResource(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void fetchPublicViewUrl(Resource resource, final StatusCallback callback) {
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
            return;
        }

        JsonRequest req = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("resource_id", resource.getItemId());

        Log.i(TAG, "fetchPublicViewUrl(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    String url = null;
                    String thumbnailUrl = null;
                    String downloadUrl = null;

                    JsonData data = response.getData();
                    if (data != null) {
                        url = data.getString("url");
                        thumbnailUrl = data.getString("picture_url");
                        downloadUrl = data.getString("download_url");
                    }

                    if (callback != null) {
                        callback.onResult(url, thumbnailUrl, downloadUrl);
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
    public void setMemberPermission(BinderMember member, int accessValue, final Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_UPDATE_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(member.getItemId());
        req.setObjectId(binder.getObjectId());
        req.putData("access_type", accessValue);

        Log.i(TAG, "changeMemberRole(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void setMemberAsDelegate(BinderMember member, boolean isDelegate, final Callback<Void> callback) {
        if (member == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_SET_OWNER_DELEGATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(member.getItemId());
        req.setObjectId(binder.getObjectId());
        req.putData("is_owner_delegate", isDelegate);

        Log.i(TAG, "setMemberAsDelegate(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void removeMember(BinderMember member, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_EXPEL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("user_id", member.getItemId());

        Log.i(TAG, "removeMember(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void renameBinder(String newName, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", newName == null ? "" : newName);

        Log.i(TAG, "renameBinder(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void uploadBinderCover(String path, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_COVER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (apiClient.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("cover_path", path);

        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void duplicateBinder(String newName, final Callback<Userboard> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DUPLICATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(apiClient.getUserId());
        req.putData("name", newName);
        req.putData("id", binder.getObjectId());

        Log.i(TAG, "duplicateBinder(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    Userboard newBinder = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("id");
                        newBinder = new Userboard();
                        newBinder.setItemId(id);
                        newBinder.setObjectId(apiClient.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(newBinder);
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
    public void emailPublicViewUrl(Resource resource, List<String> emails, String message, final Callback<Void> callback) {
        if (resource == null) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
            return;
        }

        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("resource_id", resource.getItemId());
        req.putData("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            req.putData("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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
    public void sendTypingIndication(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "sendTypingIndication(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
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

    /**
     * Entries are kept only when both key and value are not empty. If none are kept, "tags"
     * is omitted, but the request is still sent.
     */
    @Override
    public void createTags(Map<String, String> tags, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> tagArray = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tags.entrySet();
            // The try wraps the whole loop, so a JSONException ends it early and only the tags
            // built before it are sent.
            try {
                for (Map.Entry<String, String> entry : set) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", key);
                            jsonObject.put("value", value);

                            tagArray.add(jsonObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!tagArray.isEmpty()) {
                req.putData("tags", tagArray);
            }
        }
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "createTags(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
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
    public void createOrUpdateTags(Map<String, String> tags, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_CREATE_OR_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> tagArray = new ArrayList<>();
            Set<Map.Entry<String, String>> set = tags.entrySet();
            try {
                for (Map.Entry<String, String> entry : set) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", key);
                            jsonObject.put("value", value);

                            tagArray.add(jsonObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!tagArray.isEmpty()) {
                req.putData("tags", tagArray);
            }
        }
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "createUniqueTags(), req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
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
    public Resource getMeetRecordResource() {
        Resource res = null;

        String meetRecordResourceId = apiClient.getString(binder.getObjectId(), "", "meet_record_resource");
        if (!StringUtils.isEmpty(meetRecordResourceId)) {
            if (res == null || !StringUtils.equals(res.getItemId(), meetRecordResourceId)) {
                res = new Resource();
                res.setItemId(meetRecordResourceId);
                res.setObjectId(binder.getObjectId());
            }
        }

        return res;
    }

    @Override
    public void createSignatureFile(BinderFile file, boolean withAnnotation, final Callback<SignatureFile> callback) {
        if (file == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("original_file", file.getItemId());
        req.putData("copy_annotations", withAnnotation);

        Log.i(TAG, "createSignatureFile: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    SignatureFile signFile = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        signFile = new SignatureFile();
                        String id = data.getString("signature_id");
                        signFile.setItemId(id);
                        signFile.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(signFile);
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
    public void deleteSignatureFile(BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("signature_id", file.getItemId());

        Log.i(TAG, "deleteSignatureFile: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void declineSignatureFile(BinderFile file, String reason, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DECLINE_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getItemId());
        req.setObjectId(binder.getObjectId());
        if (!StringUtils.isEmpty(reason)) {
            req.putData("message", reason);
        }

        Log.i(TAG, "declineSignatureFile: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void finalizeSignatureFile(BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("START_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getItemId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "finalizeSignatureFile: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void submitSignatureFile(BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getItemId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "submitSignatureFile: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void getBinderProperties(final Callback<Map<String, Object>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }

            return;
        }

        BinderMember owner = binder.getOwner();
        if (owner == null || StringUtils.isEmpty(owner.getGroupId())) {
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }

            return;
        }

        final Map<String, Object> caps = new HashMap<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("GET_ORG_GROUP_CAP");
        req.setRequestId(requestId);
        req.setObjectId(apiClient.getUserId());
        req.putData("group_id", owner.getGroupId());

        Log.i(TAG, "fetchOrgCap: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        JsonData dataValue = data.getData("group_cap");
                        if (dataValue != null) {
                            caps.put("has_branding", dataValue.getBoolean("has_branding"));
                            caps.put("has_board_owner_delegate", dataValue.getBoolean("has_board_owner_delegate"));
                            caps.put("hide_belrazo_logo", dataValue.getBoolean("hide_belrazo_logo"));
                            caps.put("has_sip", dataValue.getBoolean("has_sip"));
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(caps);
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
    public void fetchBots(final Callback<List<Bot>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }

            return;
        }

        JsonRequest req = new JsonRequest("BOARD_GET_BOTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "fetchBots: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    List<Bot> bots = new ArrayList<>();

                    JsonData data = response.getData();
                    if (data != null) {
                        List<JsonData> dataBots = data.getDataList("bots");
                        if (dataBots != null) {
                            Bot bot;
                            for (JsonData botItem : dataBots) {
                                bot = new Bot();
                                bot.setName(botItem.getString("name"));
                                bot.setUrl(botItem.getString("url"));

                                bots.add(bot);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(bots);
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
    public void reorderSignees(List<Signee> mSignees, BinderFile file, final Callback<Void> callback) {
        if (mSignees == null || mSignees.isEmpty()) {
            Log.w(TAG, "reorderSignees: <signees> cannot be empty!");
            return;
        }

        if (file == null) {
            Log.w(TAG, "reorderSignees: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("REORDER_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getItemId());
        req.setObjectId(binder.getObjectId());

        List<String> signeeIds = new ArrayList<>();
        for (Signee signee : mSignees) {
            signeeIds.add(signee.getItemId());
        }
        req.putData("signees", signeeIds);

        Log.i(TAG, "reorderSignees: req={}", req);
        apiClient.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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

    /**
     * Handles every message of the binder subscription, on both the progress and response paths,
     * updating state and telling the listener and the callback captured by subscribeBinder. Events
     * in the data are passed to handleEvents only on non-error messages that carry data.
     */
    private void handleSubscribeResponse(JsonResponse response, Callback<SyncState> callback) {
        JsonResponse.ResultType code = response.getResultType();
        Log.i(TAG, "onSubscribeResponse(), code={}", code);

        JsonData data = response.getData();
        // Any result type other than ERROR takes this path, not only SUCCESS.
        if (code != JsonResponse.ResultType.ERROR) {
            if (data != null) {
                String state = data.getString("state");

                if ("BOARD_STATE_READY".equals(state)) {
                    this.state = SyncState.READY;
                    if (listener != null) {
                        listener.onBinderLoadSuccess(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    // Example: with state null, an up-to-date message fires
                    // onBinderLoadSuccess(true) and then onBinderUpToDate. After READY has been
                    // seen, only onBinderUpToDate fires.
                    if (this.state == null || this.state == SyncState.NONE) {
                        if (listener != null) {
                            listener.onBinderLoadSuccess(true);
                        }
                    }

                    this.state = SyncState.UPTODATE;
                    if (listener != null) {
                        listener.onBinderUpToDate();
                    }

                    // The subscription keeps delivering, so the callback completes again on each
                    // up-to-date or meet up-to-date message, not just once.
                    if (callback != null) {
                        callback.onCompleted(this.state);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // The meet up-to-date state completes the callback but makes no listener call.
                    this.state = SyncState.MEET_UPTODATE;

                    if (callback != null) {
                        callback.onCompleted(this.state);
                    }
                }

                handleEvents(response);
            }
        } else {
            // An error still records READY if its data says so. An error without data resets the
            // state to NONE, so a later up-to-date message counts as a first load.
            if (data != null) {
                String state = data.getString("state");

                if ("BOARD_STATE_READY".equals(state)) {
                    this.state = SyncState.READY;

                    if (listener != null) {
                        listener.onBinderLoadSuccess(false);
                    }
                }
            } else {
                this.state = SyncState.NONE;
            }

            // Error 1001 goes to onBinderLoadFailed, and 1002 or 3000 to onBinderUpToDateFailed.
            // Other codes reach only the callback.
            int errorCode = response.getErrorCode();
            if (errorCode == 1001) {
                if (listener != null) {
                    listener.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                }
            } else if (errorCode == 1002 || errorCode == 3000) {
                if (listener != null) {
                    listener.onBinderUpToDateFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }

            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Turns each named entry of the data's event list into one listener call; unknown names are
     * ignored. Both BOARD_NAME_UPDATED and BOARD_UPDATED map to onBinderUpdated.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleEvents(), no response content!");
            return;
        }

        JsonData data = response.getData();
        if (data != null) {
            if (data.hasKey("event")) {
                List<JsonData> values = data.getDataList("event");
                if (values != null) {
                    for (JsonData item : values) {
                        String event = item.getString("name");

                        if ("BOARD_THUMBNAIL_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onBinderThumbnailUpdated();
                            }
                        } else if ("BOARD_NAME_UPDATED".equals(event) || "BOARD_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onBinderUpdated();
                            }
                        } else if ("BOARD_USER_IS_TYPING".equals(event)) {
                            // The id and timestamp are read only when a listener is set, so
                            // without one memberMap is not touched. A typing user not yet listed
                            // is stored in memberMap, and so appears in member lists handed out
                            // later.
                            if (listener != null) {
                                String id = item.getString("boarduser_id");
                                long timestamp = item.getLong("timestamp");

                                BinderMember member = memberMap.get(id);
                                if (member == null) {
                                    member = new BinderMember();
                                    member.setItemId(id);
                                    member.setObjectId(binder.getObjectId());

                                    memberMap.put(id, member);
                                }

                                listener.onBinderMemberTyping(member, timestamp);
                            }
                        } else if ("BOARD_DELETED".equals(event)) {
                            if (listener != null) {
                                listener.onBinderDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges a users list into memberMap and hands the callback every member in the map, not only
     * those in this response. Known ids keep their instance; new ones get only the id and binder
     * object id. Members absent from the response stay. Example: with {a} stored and users [a, b]
     * received, the list holds the old a and a new b, in HashMap order rather than response order.
     */
    private void handleMembersResponse(JsonResponse response, Callback<List<BinderMember>> callback, boolean excludeBots) {
        if (response == null) {
            Log.w(TAG, "handleMembersResponse(), no response");
            return;
        }

        if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            List<JsonData> users = data != null ? data.getDataList("users") : null;
            if (users != null) {
                for (JsonData userItem : users) {
                    String id = userItem.getString("id");

                    BinderMember member = memberMap.get(id);
                    if (member == null) {
                        member = new BinderMember();
                        member.setItemId(id);
                        member.setObjectId(binder.getObjectId());

                        // member type 100 marks a bot
                        if (excludeBots && member.getMemberType() == 100) {
                            continue;
                        }

                        memberMap.put(id, member);
                    }
                }
            }

            if (callback != null) {
                List<BinderMember> memberList = new ArrayList<>(memberMap.values());
                callback.onCompleted(memberList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies incremental member changes and notifies the listener with the created, updated and
     * deleted groups, each only when not empty, in that order. ADD reports a member even when it
     * was already known. UPDATE reports only known members. DELETE removes and reports known
     * members and has no bot filter. Other operations are skipped.
     */
    private void handleMembersUpdate(JsonResponse response, boolean excludeBots) {
        if (response == null) {
            Log.w(TAG, "handleMembersUpdate(), no response");
            return;
        }

        if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            List<BinderMember> updatedArray = new ArrayList<>();
            List<BinderMember> addedArray = new ArrayList<>();
            List<BinderMember> deletedArray = new ArrayList<>();

            JsonData data = response.getData();
            List<JsonData> users = data != null ? data.getDataList("users") : null;
            if (users != null) {
                for (JsonData item : users) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");

                    if ("ADD".equals(operation)) {
                        BinderMember member = memberMap.get(id);
                        if (member == null) {
                            member = new BinderMember();
                            member.setItemId(id);
                            member.setObjectId(binder.getObjectId());

                            // A new member is stored only when it passes the bot filter. The check
                            // below runs again for every ADD, so a bot already in the map is not
                            // reported either.
                            if (!excludeBots || member.getMemberType() != 100) {
                                memberMap.put(id, member);
                            }
                        }

                        if (excludeBots && member.getMemberType() == 100) {
                            continue;
                        }

                        addedArray.add(member);
                    } else if ("UPDATE".equals(operation)) {
                        BinderMember member = memberMap.get(id);
                        if (member != null) {
                            if (!excludeBots || member.getMemberType() != 100) {
                                updatedArray.add(member);
                            }
                        }
                    } else if ("DELETE".equals(operation)) {
                        BinderMember member = memberMap.remove(id);
                        if (member != null) {
                            deletedArray.add(member);
                        }
                    }
                }
            }

            if (listener != null) {
                if (!addedArray.isEmpty()) {
                    listener.onBinderMembersCreated(addedArray);
                }

                if (!updatedArray.isEmpty()) {
                    listener.onBinderMembersUpdated(updatedArray);
                }

                if (!deletedArray.isEmpty()) {
                    listener.onBinderMembersDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Starts the binder subscription, or resends it under the open id. The handler is registered
     * only when no id is held, so the callback captured then receives every later message. A
     * callback passed to a later call is not used until unsubscribeBinder clears the id.
     */
    private void subscribeBinder(final Callback<SyncState> callback) {
        if (StringUtils.isEmpty(binderSubscribeRequestId)) {
            // not subscribed yet, so register the progress handler
            binderSubscribeRequestId = UUID.randomUUID().toString();
            apiClient.registerSubscribeListener(binderSubscribeRequestId, new BelrazoSdk.ProgressHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleSubscribeResponse(response, callback);
                }

                @Override
                public void onProgress(JsonResponse response, String requestId) {
                    handleSubscribeResponse(response, callback);
                }
            });
        }

        // SUBSCRIBE_BOARD is sent on every call, including resends, with the binder's current
        // object id.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setObjectId(binder.getObjectId());
        req.setRequestId(binderSubscribeRequestId);
        req.setSubscribed(true);

        Log.i(TAG, "subscribe(), req={}", req);
        apiClient.sendLongRequest(req);
    }

    /**
     * Tells the server to stop the binder subscription, using a new request id and no response
     * handler. It then removes the local handler and clears the id so the next subscribeBinder
     * registers again. Does nothing when no subscription is open.
     */
    private void unsubscribeBinder() {
        if (!StringUtils.isEmpty(binderSubscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
            req.setObjectId(binder.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            apiClient.sendRequestWithHandler(req, null);

            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", binderSubscribeRequestId);
            apiClient.unregisterLongRequest(binderSubscribeRequestId);
            binderSubscribeRequestId = null;
        }
    }

    /**
     * Removes only the local handler and sends no request to the server. Clearing the id lets
     * subscribeMembers start over.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(membersSubscribeRequestId)) {
            apiClient.unregisterLongRequest(membersSubscribeRequestId);
            membersSubscribeRequestId = null;
        }
    }

    /**
     * Like unsubscribeMembers, this only removes the local handler; tagMap keeps its entries.
     */
    private void unsubscribeTags() {
        if (!StringUtils.isEmpty(tagsSubscribeRequestId)) {
            apiClient.unregisterLongRequest(tagsSubscribeRequestId);
            tagsSubscribeRequestId = null;
        }
    }

    /**
     * True unless the binder's self member is the owner or an owner delegate. With no binder or no
     * self member, both flags stay false, so the result is true and invites take the capability
     * check.
     */
    private boolean isRegularMember() {
        boolean result = true;

        boolean isOwner = false;
        boolean isDelegate = false;
        if (binder != null) {
            BinderMember me = binder.getSelfMember();
            if (me != null) {
                isOwner = me.isOwner();
            } else {
                isOwner = false;
            }

            if (me != null) {
                isDelegate = me.isOwnerDelegate();
            } else {
                isDelegate = false;
            }
        }

        if (isOwner || isDelegate) {
            result = false;
        }

        return result;
    }
}
