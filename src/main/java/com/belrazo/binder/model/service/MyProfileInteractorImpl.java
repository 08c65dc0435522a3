/*
 * Turns the signed-in user's profile operations into JsonRequests sent through the BelrazoSdk
 * client. Each request is tagged with a random UUID and usually the user id, and gets a one-shot
 * handler that maps SUCCESS to onCompleted and anything else to onError. Getters read the SDK's
 * cached properties for the user id, or for the org id from getName(). subscribe() opens
 * long-lived user and tags subscriptions whose ids go into requestIds; their events update the
 * tags map, notify BinderListeners and complete callbacks parked in pendingOrgCallbacks. release()
 * clears listeners, cancels the subscriptions through unsubscribe() and empties the singleton
 * slot.
 */
package com.belrazo.binder.model.service;

import android.text.TextUtils;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Singleton that sends the current user's profile, picture, signature, initials, feedback and
 * organization requests through BelrazoSdk. It also keeps the user and tag subscriptions that feed
 * registered listeners. Each request gets a fresh random id, and every callback may be null.
 */
public class MyProfileInteractorImpl implements BinderService {

    /**
     * Null before the first getInstance() and again after release() resets it; the next
     * getInstance() then fills it with a new object.
     */
    private static volatile BinderService instance = null;

    private static final String TAG = MyProfileInteractorImpl.class.getSimpleName();

    /**
     * Assigned only by getOwner(). downloadUserSignature and downloadUserInitials send nothing
     * while it is null, so they do nothing until getOwner() has run at least once.
     */
    private Contact currentUser;
    /**
     * Whether subscribe() has subscribed; reset by unsubscribe().
     */
    private boolean subscribed;
    // completed once the organization subscription has changed
    private List<Callback<Void>> pendingOrgCallbacks = new ArrayList<>();
    /**
     * Obtained once from SdkProvider in the constructor; every request, cached-property read and
     * subscription goes through it.
     */
    private BelrazoSdk client;
    /**
     * Receivers of subscription events. addDownloadListener keeps it free of duplicates, and after
     * construction every read or change happens under this object's lock, through synchronized
     * methods or synchronized(this) blocks.
     */
    private List<BinderListener> listeners;
    /**
     * Ids of the open long-lived subscriptions. subscribeUser and subscribeTags append to it, and
     * unsubscribe() uses each id to cancel one subscription before emptying the list.
     */
    private List<String> requestIds;
    /**
     * Tag entries keyed by tag id. As a LinkedHashMap, iteration follows the order in which ids
     * were first inserted. addTags fills it from progress data and updateTags edits it.
     */
    private HashMap<String, PropertyEntry> tags;

    /**
     * Builds the shared instance lazily with double-checked locking; the volatile field keeps
     * other threads from seeing a half-built object. After release() empties the slot, the next
     * call builds a fresh instance with new subscriptions.
     */
    public static BinderService getInstance() {
        // Unlocked read first, so once the object exists callers skip the lock entirely.
        BinderService result = instance;
        if (result == null) {
            synchronized (MyProfileInteractorImpl.class) {
                // Read again under the lock, because another thread may have built the instance
                // between the first check and taking the lock.
                result = instance;
                if (result == null) {
                    instance = result = new MyProfileInteractorImpl();
                }
            }
        }
        // Called on every use. subscribe() only logs when already subscribed or when no user id is
        // known, so repeated calls open the subscriptions once, on the first call at which a user
        // id is available.
        result.subscribe();
        return result;
    }

    /**
     * Private, so instances come only from getInstance().
     */
    private MyProfileInteractorImpl() {
        client = SdkProvider.getSdk();
        Log.i(TAG, "MyProfileInteractorImpl: current user id = {}", client.getUserId());
        listeners = new ArrayList<>();
        requestIds = new ArrayList<>();
        tags = new LinkedHashMap<>();
        // Subscribes right away when a user id is already known; getInstance calls subscribe() again
        // on every use.
        subscribe();
    }

    /**
     * Registers a receiver for subscription events. A listener already present (by equals) is not
     * added again, so it is notified once per event.
     */
    @Override
    public synchronized void addDownloadListener(BinderListener callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * Removes a listener added with addDownloadListener; removing one that is absent changes
     * nothing.
     */
    @Override
    public synchronized void archive(BinderListener callback) {
        listeners.remove(callback);
    }

    /**
     * Listeners are dropped first, so events handled after this point notify nobody. Then the
     * subscriptions are cancelled and the static slot is cleared, so the next getInstance() builds
     * a new object.
     */
    @Override
    public synchronized void release() {
        Log.i(TAG, "release");
        listeners.clear();
        unsubscribe();
        instance = null;
    }

    /**
     * Sends UPDATE_ME with first_name, last_name and phone_number together in one request against
     * the current user id. Values are passed unchecked, including null, and completion carries no
     * data.
     */
    @Override
    public void updateUserInfo(String fName, String lName, String phone, final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        req.putData("first_name", fName);
        req.putData("last_name", lName);
        req.putData("phone_number", phone);
        Log.i(TAG, "updateUserInfo(), req={}", req);
        // The handler runs once per response. The callback is optional, so both branches check it
        // for null; the same mapping is repeated in most request methods below.
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Uses the same UPDATE_ME action as updateUserInfo but carries only title, so no other profile
     * field is part of this request.
     */
    @Override
    public void updateJobTitle(String orgTitle, final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        req.putData("title", orgTitle);
        Log.i(TAG, "updateJobTitle(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Unlike most methods here, a bad argument is rejected by throwing IllegalArgumentException
     * before any request is built, rather than only logged.
     */
    @Override
    public void updateUserEmail(String email, final Callback<Void> callback) {
        // StringUtils.isEmpty treats null and "" alike, so both throw.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        final JsonRequest req = new JsonRequest("UPDATE_ME_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        req.putData("email", email);
        Log.i(TAG, "updateUserEmail(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Sends the three thumbnail paths (base, 2x and 4x) together in one UPDATE_ME_UPDATE_THUMBNAIL
     * request; none of the paths is checked before sending.
     */
    @Override
    public void updateUserProfilePicture(String thumbnailPath, String thumbnail2xPath, String thumbnail4xPath, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        req.putData("thumbnail_path", thumbnailPath);
        req.putData("thumbnail2x_path", thumbnail2xPath);
        req.putData("thumbnail4x_path", thumbnail4xPath);
        Log.i(TAG, "updateUserProfilePicture(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Sends UPDATE_ME_CLEAR_THUMBNAIL with no data, only the user id as object id.
     */
    @Override
    public void clearUserProfilePicture(final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "clearUserProfilePicture(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Sends RESEND_VERIFY_EMAIL for the current user; the callback learns only whether the server
     * accepted the request.
     */
    @Override
    public void resendEmailConfirmation(final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "resendEmailConfirmation(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * An empty or null org id is only logged. No request is sent and the callback is never
     * invoked, so a caller waiting on it gets no answer.
     */
    @Override
    public void acceptOrgInvitation(String orgId, final Callback<Void> callback) {
        if (StringUtils.isEmpty(orgId)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
        } else {
            JsonRequest req = new JsonRequest("GROUP_ACCEPT");
            req.setRequestId(UUID.randomUUID().toString());
            // The object id is the user's org id from getName(), set only when the user already
            // has one; the invitation's org id travels in the data as id.
            if (StringUtils.isNotEmpty(getName())) {
                req.setObjectId(getName());
            }
            req.putData("id", orgId);
            Log.i(TAG, "acceptOrgInvitation(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    // getName() is read again at response time. If the user still has no org id,
                    // success is deferred: the callback is parked in pendingOrgCallbacks until
                    // handleUserUpdated sees SUBCRIBE_ORG_CHANGED. Example: a first accept with an
                    // empty org_id parks the callback, while an accept by a user who already has
                    // an org id completes at once.
                    if (code == ResultType.SUCCESS) {
                        if (StringUtils.isNotEmpty(getName())) {
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        } else {
                            pendingOrgCallbacks.add(callback);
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

    /**
     * Mirrors acceptOrgInvitation, including the silent return on an empty id, but always
     * completes straight away on success; nothing is parked.
     */
    @Override
    public void declineOrgInvitation(String groupId, final Callback<Void> callback) {
        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
        } else {
            JsonRequest req = new JsonRequest("GROUP_DECLINE");
            req.setRequestId(UUID.randomUUID().toString());
            if (StringUtils.isNotEmpty(getName())) {
                req.setObjectId(getName());
            }
            req.putData("id", groupId);
            Log.i(TAG, "declineOrgInvitation(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    if (code == ResultType.SUCCESS) {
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
    }

    /**
     * Null invitees are only logged and the callback is not invoked. emails and user_ids are each
     * added only when non-null, so either may be sent alone; a request with neither is still sent.
     */
    @Override
    public void invite(InviteesVO invitees, final Callback<Void> callback) {
        if (invitees == null) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
            req.setRequestId(UUID.randomUUID().toString());
            if (StringUtils.isNotEmpty(getName())) {
                req.setObjectId(getName());
            }
            if (invitees.getEmails() != null) {
                req.putData("emails", invitees.getEmails());
            }
            if (invitees.getUserIds() != null) {
                req.putData("user_ids", invitees.getUserIds());
            }
            Log.i(TAG, "inviteOrgMembers(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    if (code == ResultType.SUCCESS) {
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
    }

    /**
     * Sends CREATE_GROUP with name, and with title in plan_code; no object id is set. On success
     * it parks the callback when getName() is empty at response time, the same rule
     * acceptOrgInvitation uses, and otherwise completes at once.
     */
    @Override
    public void addMemberWithRole(final String name, String title, final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("name", name);
        req.putData("plan_code", title);
        Log.i(TAG, "createOrg(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (StringUtils.isEmpty(getName())) {
                        pendingOrgCallbacks.add(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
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
     * Sends LOGOUT without an object id and returns 0 immediately; the outcome arrives only
     * through the callback. Subscriptions and listeners are not touched here.
     */
    @Override
    public int logout(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        final JsonRequest req = new JsonRequest("LOGOUT");
        req.setRequestId(requestId);
        Log.i(TAG, "logout(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "logout(), response={}", response);
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
        return 0;
    }

    /**
     * Returns the cached user object, rebuilding it when there is none or when its getUserId2()
     * differs from the SDK's user id. The rebuilt object is an Organization whose object id is the
     * current user id. The download methods read their object and item ids from this object.
     */
    @Override
    public Contact getOwner() {
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId2(), client.getUserId())) {
            Log.i(TAG, "getCurrentUser: generate user object");
            currentUser = new Organization();
            currentUser.setObjectId(client.getUserId());
        }
        return currentUser;
    }

    /**
     * True only when the user's cached member_type equals 3.
     */
    @Override
    public boolean isOrgMember() {
        return client.getInt(client.getUserId(), "", "member_type") == 3;
    }

    @Override
    public String getOrgName() {
        return client.getString(client.getUserId(), "", "org_name");
    }

    /**
     * Returns the user's cached org_id. Several methods here treat an empty result as the user
     * having no org yet.
     */
    @Override
    public String getName() {
        return client.getString(client.getUserId(), "", "org_id");
    }

    @Override
    public boolean isSipRegistered() {
        return client.getBoolean(client.getUserId(), "", "is_sip_registered");
    }

    /**
     * Reads org_has_sip from the org object rather than from the user. With an empty org id it
     * returns false without querying.
     */
    @Override
    public boolean orgHasSip() {
        String orgId = getName();
        if (StringUtils.isNotEmpty(orgId)) {
            return client.getBoolean(orgId, "", "org_has_sip");
        }
        return false;
    }

    @Override
    public boolean isSipConfigured() {
        // Needs both a non-empty sip_configuration and the org-level flag from orgHasSip().
        return !StringUtils.isEmpty(getSipConfiguration()) && orgHasSip();
    }

    /**
     * Same pattern as orgHasSip, for org_has_board_owner_delegate.
     */
    @Override
    public boolean orgHasBoardOwnerDelegate() {
        String orgId = getName();
        if (StringUtils.isNotEmpty(orgId)) {
            return client.getBoolean(orgId, "", "org_has_board_owner_delegate");
        }
        return false;
    }

    @Override
    public String getSipConfiguration() {
        return client.getString(client.getUserId(), "", "sip_configuration");
    }

    /**
     * Returns the user's org_type, falling back to belrazo-business-single. Example: a null or
     * empty org_type yields belrazo-business-single.
     */
    @Override
    public String getTitle() {
        String orgType = client.getString(client.getUserId(), "", "org_type");
        // The double negation means this branch runs when org_type is null or empty.
        if (!StringUtils.isNotEmpty(orgType)) {
            orgType = "belrazo-business-single";
        }
        return orgType;
    }

    /**
     * Returns the user's cached is_org_owner flag.
     */
    @Override
    public boolean isMuted() {
        return client.getBoolean(client.getUserId(), "", "is_org_owner");
    }

    /**
     * Sends GET_PLAN_PACK_INFO with no object id, then parses the plan_pack_info string from the
     * response into a JSONObject for the callback.
     */
    @Override
    public void fetchDetails(final Callback<JSONObject> callback) {
        JsonRequest req = new JsonRequest("GET_PLAN_PACK_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        Log.i(TAG, "fetchPlanPackage(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    JSONObject info = null;
                    JsonData data = response.getData();
                    // A missing data block or unparsable JSON still counts as success: the
                    // callback completes with null, and a parse error is only printed.
                    if (data != null) {
                        String strPackInfo = data.getString("plan_pack_info");
                        Log.i(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        try {
                            info = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(info);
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
     * Sends USER_SEND_ABOUT_BUSINESS_PRO_EMAIL for the current user; completion carries no data.
     */
    @Override
    public void refresh(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "sendBusinessProInfo(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * The four getters from here read the user's cached signature and initials properties and send
     * no request.
     */
    @Override
    public boolean hasSignature() {
        return client.getBoolean(client.getUserId(), "", "has_signature");
    }

    @Override
    public boolean hasInitials() {
        return client.getBoolean(client.getUserId(), "", "has_initials");
    }

    @Override
    public String getSignature() {
        return client.getString(client.getUserId(), "", "signature");
    }

    @Override
    public String getInitials() {
        return client.getString(client.getUserId(), "", "initials");
    }

    /**
     * An empty url completes the callback with null instead of reporting an error, so the caller
     * cannot tell it apart from a success without a file path.
     */
    @Override
    public void readAppResource(String url, final Callback<String> callback) {
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            JsonRequest req = new JsonRequest("READ_APP_RESOURCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(client.getUserId());
            req.putData("url", url);
            Log.i(TAG, "readAppResource: req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    // The result is properties.file_path from the response data. If either level
                    // is missing, the callback completes with null.
                    if (code == ResultType.SUCCESS) {
                        String filePath = null;
                        JsonData data = response.getData();
                        if (data != null) {
                            JsonData dataProperties = data.getData("properties");
                            if (dataProperties != null) {
                                filePath = dataProperties.getString("file_path");
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(filePath);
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

    /**
     * Requests the org's group_bot_users list with getName() as object id, even when that is
     * empty. It builds one CheckableMember per entry, with the entry's id as item id and the org
     * id, read again at response time, as object id.
     */
    @Override
    public void fetchAllBots(final Callback<List<CheckableMember>> callback) {
        String requestId = UUID.randomUUID().toString();
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(getName());
        req.putData("property", "group_bot_users");
        Log.i(TAG, "fetchAllBots(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<CheckableMember> members = new ArrayList<>();
                    // Missing data or a missing list yields an empty list rather than null, so the
                    // callback always receives a list on success.
                    List<JsonData> users = response.getData() != null ? response.getData().getDataList("group_bot_users") : null;
                    if (users != null) {
                        for (JsonData userData : users) {
                            String id = userData.getString("id");
                            CheckableMember member = new CheckableMember();
                            member.setItemId(id);
                            member.setObjectId(getName());
                            members.add(member);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(members);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public void deleteSignature(final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("USER_DELETE_SINGATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "deleteSignature(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * An empty file path is only logged; no request is sent and the callback is never invoked.
     * Otherwise the path travels in the signature field.
     */
    @Override
    public void updateUserSignature(String filePath, final Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
        } else {
            final JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(client.getUserId());
            req.putData("signature", filePath);
            Log.i(TAG, "updateUserSignature(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    if (code == ResultType.SUCCESS) {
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
    }

    /**
     * Sends two requests: first deleteSignature's, with no callback, then
     * UPDATE_ME_CLEAR_SIGNATURE. The callback reflects only the second. Neither waits for the
     * other, so their completion order depends on the SDK.
     */
    @Override
    public void clearUserSignature(final Callback<Void> callback) {
        deleteSignature(null);

        final JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "clearUserSignature(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Same shape as updateUserSignature: an empty path only logs, and the path travels in the
     * initials field.
     */
    @Override
    public void updateUserInitials(String filePath, final Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserInitials: <filePath> cannot be empty!");
        } else {
            final JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_INITIALS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(client.getUserId());
            req.putData("initials", filePath);
            Log.i(TAG, "updateUserInitials(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    if (code == ResultType.SUCCESS) {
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
    }

    /**
     * Unlike clearUserSignature, this sends a single UPDATE_ME_CLEAR_INITIALS request.
     */
    @Override
    public void clearUserInitials(final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        Log.i(TAG, "clearUserInitials(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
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
     * Sends nothing until getOwner() has created currentUser. It requests the signature property
     * with progress reporting on, and PropertyResponseHandler passes results to the given
     * listener; the override only adds a log line on completion.
     */
    @Override
    public void downloadUserSignature(EntityBase.ChangeListener listener) {
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
        } else {
            final JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(currentUser.getObjectId());
            req.setItemId(currentUser.getItemId());
            req.putData("properties", Arrays.asList("signature"));
            req.setReportProgress(true);
            client.sendRequestWithHandler(req, new PropertyResponseHandler("signature", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // The base handler runs first, so the listener is served before the completion
                    // log.
                    super.onResponse(response, requestId);
                    if (response.isCompleted()) {
                        Log.i(TAG, "downloadUserSignature: completed");
                    }
                }
            });
        }
    }

    /**
     * Same as downloadUserSignature, for the initials property.
     */
    @Override
    public void downloadUserInitials(EntityBase.ChangeListener listener) {
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
        } else {
            final JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(currentUser.getObjectId());
            req.setItemId(currentUser.getItemId());
            req.putData("properties", Arrays.asList("initials"));
            req.setReportProgress(true);
            client.sendRequestWithHandler(req, new PropertyResponseHandler("initials", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isCompleted()) {
                        Log.i(TAG, "downloadUserInitials: completed");
                    }
                }
            });
        }
    }

    /**
     * Subject and message must both be non-empty; otherwise it only logs, sends nothing and never
     * invokes the callback.
     */
    @Override
    public void sendFeedback(String subject, String message, final Callback<Void> callback) {
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
        } else {
            final JsonRequest req = new JsonRequest("USER_SEND_FEEDBACK");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(client.getUserId());
            req.putData("subject", subject);
            req.putData("message", message);
            Log.i(TAG, "sendFeedback(), req={}", req);
            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType code = response.getResultType();
                    if (code == ResultType.SUCCESS) {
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
    }

    /**
     * Dispatches events from the user subscription. It reads only successful responses that carry
     * an event list and matches each event by name. A verified EMAIL_VERIFY_CHANGED calls
     * onStopped, USER_LOCAL_UPDATED calls onStarted, and SUBCRIBE_ORG_CHANGED calls onChanged when
     * is_successed is true. Other names are ignored.
     */
    private void handleUserUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
        } else if (response.isSuccess()) {
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> events = data.getDataList("event");
                if (events != null) {
                    for (JsonData evt : events) {
                        String name = evt.getString("name");
                        if ("EMAIL_VERIFY_CHANGED".equals(name)) {
                            boolean verified = evt.getBoolean("is_verified");
                            if (verified) {
                                // Listener loops hold this object's lock, the same lock
                                // addDownloadListener, archive and release take, so the list does
                                // not change during iteration.
                                synchronized (this) {
                                    for (BinderListener callback : listeners) {
                                        callback.onStopped();
                                    }
                                }
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(name)) {
                            synchronized (this) {
                                for (BinderListener callback : listeners) {
                                    callback.onStarted();
                                }
                            }
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(name)) {
                            boolean success = evt.getBoolean("is_successed");
                            if (success) {
                                synchronized (this) {
                                    for (BinderListener callback : listeners) {
                                        callback.onChanged();
                                    }
                                }
                            }
                            // Parked callbacks from acceptOrgInvitation and addMemberWithRole
                            // complete on any SUBCRIBE_ORG_CHANGED event, whether or not
                            // is_successed is true. Null entries are skipped, and the list is
                            // cleared so each callback completes only once.
                            if (pendingOrgCallbacks.size() > 0) {
                                for (Callback<Void> callback : pendingOrgCallbacks) {
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }
                                pendingOrgCallbacks.clear();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens both subscriptions only when the user id is non-empty and subscribed is false. The
     * flag is set before sending, so repeat calls from getInstance() do nothing until
     * unsubscribe() resets it.
     */
    @Override
    public synchronized void subscribe() {
        Log.i(TAG, "subscribe: mIsSubscribed={}", subscribed);
        if (!StringUtils.isEmpty(client.getUserId()) && !subscribed) {
            subscribed = true;
            subscribeUser();
            subscribeTags();
        } else {
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    /**
     * Opens the long-lived user subscription. Progress updates are ignored, and each full response
     * goes to handleUserUpdated.
     */
    private void subscribeUser() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER");
        String requestID = UUID.randomUUID().toString();
        // The handler is registered under the request id before sendLongRequest sends the request, so
        // responses for that id have a handler to reach.
        client.registerSubscribeListener(requestID, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {

            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUserUpdated(response);
            }
        });
        req.setRequestId(requestID);
        req.setSubscribed(true);
        req.setObjectId(client.getUserId());
        Log.i(TAG, "subscribe(), req={}", req);
        client.sendLongRequest(req);
        // Stored so unsubscribe() can cancel this subscription.
        requestIds.add(requestID);
    }

    /**
     * Subscribes to the user's tags list. Progress data is merged by addTags and full responses by
     * updateTags; unsuccessful responses are dropped by both handlers without notice.
     */
    private void subscribeTags() {
        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        final String reqID = UUID.randomUUID().toString();
        req.setRequestId(reqID);
        req.setObjectId(client.getUserId());
        req.setSubscribed(true);
        req.putData("property", "tags");
        client.registerSubscribeListener(reqID, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    addTags(response.getData());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    updateTags(response.getData());
                }
            }
        });
        // Recorded before sending, so the subscription is cancellable even if sendLongRequest returns late.
        requestIds.add(reqID);
        client.sendLongRequest(req);
    }

    /**
     * Adds or replaces one entry per non-empty tag id and ignores any operation field. Example:
     * ids a, b, a yield two entries, and the second a replaces the first while keeping a's
     * original position.
     */
    private void addTags(JsonData data) {
        if (data != null) {
            List<JsonData> responseDatas =  data.getDataList("tags");
            if (responseDatas == null) {
                return;
            }
            for (JsonData tagData : responseDatas) {
                String tagID = tagData.getString("id");
                if (!TextUtils.isEmpty(tagID)) {
                    PropertyEntry tag = new PropertyEntry();
                    tag.setItemId(tagID);
                    tag.setObjectId(client.getUserId());
                    tags.put(tagID, tag);
                }
            }
        }
    }

    /**
     * Applies per-tag operations. DELETE removes an existing entry, ADD creates one only when
     * absent so an existing entry is kept, and UPDATE passes the stored entry to each listener's
     * onItemAdded. Empty ids, other operation names, and UPDATE or DELETE for unknown ids are
     * ignored.
     */
    private void updateTags(JsonData data) {
        if (data != null) {
            List<JsonData> responseDatas =  data.getDataList("tags");
            if (responseDatas == null) {
                return;
            }
            for (JsonData responseData : responseDatas) {
                String tagID = responseData.getString("id");
                String operationType = responseData.getString("operation");
                if (!TextUtils.isEmpty(tagID)) {
                    if ("DELETE".equals(operationType)) {
                        PropertyEntry tag = tags.get(tagID);
                        if (tag != null) {
                            tags.remove(tagID);
                        }
                    } else if ("ADD".equals(operationType)) {
                        if (tags.get(tagID) == null) {
                            PropertyEntry tag = new PropertyEntry();
                            tag.setObjectId(client.getUserId());
                            tag.setItemId(tagID);
                            tags.put(tagID, tag);
                        }
                    } else if ("UPDATE".equals(operationType)) {
                        // The stored entry itself is not modified here; listeners receive the same
                        // object held in the map.
                        final PropertyEntry tag = tags.get(tagID);
                        if (tag != null) {
                            Log.i(TAG, "Tag update and current decice tag key is " + tag.getKey()
                                    + "tag value is " + tag.getValue());
                            synchronized (this) {
                                for (BinderListener callback : listeners) {
                                    callback.onItemAdded(tag);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each stored id it sends UNSUBSCRIBE_USER, reusing that subscription's request id with no
     * response handler, then unregisters the long request locally; empty ids are skipped. The list
     * is cleared afterwards, so a later subscribe() starts from an empty list.
     */
    private void unsubscribe() {
        Log.i(TAG, "unsubscribe");
        // Reset first so a later subscribe() can run again.
        subscribed = false;
        for (String reqID :requestIds) {
            if (StringUtils.isNotEmpty(reqID)) {
                JsonRequest req = new JsonRequest("UNSUBSCRIBE_USER");
                req.setRequestId(reqID);
                client.sendRequestWithHandler(req, null);
                client.unregisterLongRequest(reqID);
            }
        }
        requestIds.clear();
    }

}
