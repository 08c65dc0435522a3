/*
 * Runs one live meeting over the SDK's JSON request channel. startMeet or joinMeet sends a
 * request, and a successful reply stores the board id and meet key, then subscribes to board
 * events and chat. When the meeting-started event arrives, it subscribes to the roster and page
 * lists and only then completes the caller's callback with the meet key. Roster, file and page
 * caches are kept in maps fed by those subscriptions and reported to the roster, entity and result
 * listeners. Most later requests target the stored board id, so they need a joined session;
 * cleanup drops subscriptions and listeners.
 */
package com.belrazo.binder.model.service;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.SyncStatuses;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
/**
 * Only postServerLog is synchronized; callers and SDK callbacks read and write the other fields
 * directly, without locks.
 */
public class LiveSessionInteractorImpl implements BinderModel {
    private static final String TAG = LiveSessionInteractorImpl.class.getSimpleName();

    /**
     * Set only by init. Most methods dereference it directly, while isHost, isPresenter,
     * getRecordingStatus and stopPageSharing return a default when it is still null.
     */
    private BelrazoSdk sdk;
    /**
     * Meet key from the last successful start or join reply. leaveMeet and endMeet send it and
     * skip their request when it is empty.
     */
    private String sessionId;
    /**
     * Board id from the same reply, used as the object id of most requests and as the key of every
     * sdk property read. It stays null until a start or join succeeds.
     */
    private String binderId;
    private BinderModel.SessionListener sessionListener;
    private BinderModel.ResultCallback resultCallback;
    private BinderModel.RosterListener rosterListener;
    /**
     * Written by the listeners in subscribeEvents: audioConfActive and screenShareActive follow
     * start, update and end events, while videoConfActive is only ever set true on video start.
     */
    private boolean audioConfActive;
    private boolean videoConfActive;
    private boolean screenShareActive;
    /**
     * Last results of checkVideoAudioStatus, kept so that Video and Audio results are reported
     * only when a state changes from false to true.
     */
    private boolean videoActive;
    private boolean audioActive;
    /**
     * Becomes true on the first non-empty comments list and is never set back, so the Chat result
     * fires at most once per instance.
     */
    private boolean chatActive;
    /**
     * Overwritten on every getMyRoster call with the member found or created there.
     */
    private Roster myRoster;
    /**
     * Cached presenter Roster. getPresenterRoster rebuilds it when the board's presenter item id
     * changes, and cleanup clears it.
     */
    private MeetMember presenterRoster;

    /**
     * Request ids of the three long-lived RETRIEVE_LIST subscriptions, each used both to register
     * the listener and to unregister it later. The roster and page ids are cleared on unsubscribe;
     * the chat id is drawn once in init and kept.
     */
    private String rosterRequestId;
    private String pagesRequestId;
    private String chatRequestId;

    /**
     * Recreated on each start or join reply with only the board id set.
     */
    private Binder2 binder;
    /**
     * File cache keyed by file item id. It is a LinkedHashMap, so getFiles returns files in the
     * order they were first seen.
     */
    private Map<String, BinderFile> fileMap;
    /**
     * Page cache keyed by page item id, filled by page list replies, PAGE_CREATE updates and
     * getSharingPage.
     */
    private Map<String, Page2> pageMap;
    /**
     * Pages in arrival order, handed out as this same list by getPageEntities. It grows on new
     * pages and shrinks on page deletes.
     */
    private List<EntityBase> pageEntities = new ArrayList<>();

    private List<EntityListener> entityListeners = new ArrayList<>();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so postServerLog calls from other threads run their send on that thread. Building
     * this object on a thread without a Looper throws.
     */
    private    Handler handler = new Handler();

    /**
     * Members keyed by the string each was stored under: getUserId() for members added from roster
     * replies, and the roster id property in getMyRoster. getRosters, hasVideo, hasAudio and
     * checkVideoAudioStatus all scan its values.
     */
    private HashMap<String, MeetMember> rosterMap =
            new HashMap<String, MeetMember>();

    /**
     * Created by the first subscribeEvents call and reused until cleanup nulls it, so a later
     * session on the same instance keeps the board id it was built with unless cleanup runs in
     * between.
     */
    private BoardEventSubscriber eventSubscriber;

    /**
     * Only the maps are prepared here; the SDK and listeners come from init, which has to run
     * before any request is sent.
     */
    public LiveSessionInteractorImpl(){
        Log.w(TAG, "LiveSessionInteractorImpl constructor");
        this.fileMap = new LinkedHashMap();
        this.pageMap = new HashMap();
    }

    @Override
    public void init(BelrazoSdk sdk, BinderModel.SessionListener listener, BinderModel.RosterListener rosterListener) {
        Log.w(TAG, "init");
        this.sdk = sdk;
        this.sessionListener = listener;
        this.rosterListener = rosterListener;
        chatRequestId = UUID.randomUUID().toString();
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (eventSubscriber != null) {
            eventSubscriber.cleanup();
            eventSubscriber = null;
        }
        unsubscribeChatMessages();
        unsubscribeRosters();
        unsubscribePages();

        rosterListener = null;
        sessionListener = null;
        resultCallback = null;
        presenterRoster = null;

    }

    @Override
    public void startMeet(MeetSessionContract.MeetConfig config, final AsyncCallbacks.Callback<String> callback) {
        Log.d(TAG, "startMeet topic=" + config.topic + " meetBinderId=" + config.meetBinderId +
                " originalBinderId=" + config.originalBinderId);
        final JsonRequest request = new JsonRequest("START_MEET");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        if (!StringUtils.isEmpty(config.topic)) {
            request.putData("topic", config.topic);
        }
        if (!StringUtils.isEmpty(config.originalBinderId)) {
            request.putData("original_board_id", config.originalBinderId);
        }
        if (!StringUtils.isEmpty(config.meetBinderId)) {
            request.putData("board_id", config.meetBinderId);
        }
        request.putData("auto_recording", config.autoRecordEnabled);
        request.putData("is_flexible", true);
        // Either flag adds the single tag {key: API_MXCallFlag, value: "true"}, but is_call below
        // comes from isCall alone. So callFlag true with isCall false tags the meet and still
        // sends is_call false.
        if (config.callFlag || config.isCall) {
            List<JSONObject> tags = new ArrayList<>();
            JSONObject tag = new JSONObject();
            try {
                tag.put("key", "API_MXCallFlag");
                tag.put("value", Boolean.TRUE.toString());
                tags.add(tag);
                request.putData("tags", tags);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        request.putData("is_call", config.isCall);
        Log.i(TAG, "startMeet(), request=" + request);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    parseAndSubscribeSession(response.getData(), callback);
                }
                else if (response.isCompleted()) {
                    final int errCode = response.getErrorCode();
                    final String errMsg = response.getErrorDescription();
                    Log.e(TAG, "startMeet, OnResponse = " + errCode + " desc=" + errMsg);
                    callback.onError(errCode, errMsg);
                }
                else { // On Pending
                    Log.e(TAG, "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    /**
     * With a meet id it looks up the meet's user board first. When this user owns it, the board is loaded so its
     * lock state can go out as auto_recording. In every other outcome the join request is sent
     * unchanged.
     */
    @Override
    public void joinMeet(String meetId, String nickName, final AsyncCallbacks.Callback<String> callback) {
        Log.d(TAG, "joinMeet sessionId=" + meetId);
        final JsonRequest request = new JsonRequest("JOIN_MEET");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        if (!StringUtil.isNullOrEmpty(meetId)) {
            request.putData("meet_key", meetId);
        }
        if (!StringUtil.isNullOrEmpty(nickName)) {
            request.putData("my_roster_name", nickName);
        }

        // queryMeet neither sends nor calls back for an empty key, so an empty meet id has to send
        // the join directly here or the callback would never fire.
        if (StringUtils.isEmpty(meetId)) {
            sendJoinRequest(request, callback);
            return;
        }

        queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard response) {
                Log.i(TAG, "queryMeet-onCompleted");
                // A null board (a successful lookup with no data) or a board this user does not
                // own leads to a join with no auto_recording field at all.
                if (response == null || !response.isOwner()) {
                    sendJoinRequest(request, callback);
                    return;
                }
                Log.i(TAG, "queryMeet-onCompleted: i'm original host");
                // A temporary BoardManager loads the user board only to read its auto-recording
                // state, and it is released in both outcomes once the join is on its way.
                final BinderController interactor = new BoardManager();
                interactor.addBinderListener(null);
                interactor.loadBinder(response, new AsyncCallbacks.Callback<SyncStatuses.SyncState>() {

                    @Override
                    public void onCompleted(SyncStatuses.SyncState response) {
                        Log.i(TAG, "load: completed");
                        // The join is sent before release(), so the request carries the auto-recording flag
                        // as loaded.
                        request.putData("auto_recording", interactor.isAutoRecording());
                        sendJoinRequest(request, callback);
                        interactor.release();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "load: errorCode={}, message={}", errorCode, message);
                        // A failed load still joins, but with auto_recording sent explicitly as
                        // false.
                        request.putData("auto_recording", false);
                        sendJoinRequest(request, callback);
                        interactor.release();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed lookup falls back to a plain join, so lookup errors never block
                // joining.
                sendJoinRequest(request, callback);
            }
        });
    }

    /**
     * Shared by every joinMeet path. Success stores the ids and subscribes exactly as startMeet
     * does, a completed failure goes to callback.onError, and a pending reply is only logged.
     */
    public void sendJoinRequest(final JsonRequest request,
                                final AsyncCallbacks.Callback<String> callback) {
        Log.i(TAG, "request==" + request);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    parseAndSubscribeSession(response.getData(), callback);
                } else if (response.isCompleted()) {
                    final int errCode = response.getErrorCode();
                    final String errMsg = response.getErrorDescription();
                    Log.e(TAG, "joinMeet OnResponse = " + errCode + " desc=" + errMsg);
                    callback.onError(errCode, errMsg);
                } else { // On Pending
                    Log.e(TAG, "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    @Override
    public void leaveMeet(final AsyncCallbacks.Callback<Boolean> callback) {
        postServerLog(TAG, "leaveMeet mSessionId=" + sessionId);
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            final JsonRequest request = new JsonRequest("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.putData("meet_key", sessionId);
            sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isSuccess() || response.isTimeout()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        }
        else {
            if (callback != null) {
                callback.onCompleted(true);
            } else {
                Log.w(TAG, "leaveMeet mSessionId is null!");
            }
        }

    }

    @Override
    public void endMeet(final AsyncCallbacks.Callback<Boolean> callback) {
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            final JsonRequest request = new JsonRequest("END_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.putData("meet_key", sessionId);
            sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isCompleted()) {
                        if (response.isSuccess()) {
                            callback.onCompleted(true);
                        } else {
                            Log.w(TAG, "endMeet response=" + response.toString());
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void switchToMeet(final AsyncCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG,"switchToMeet: no binder id!");
        }
        else {
            postLocalLog("switchToMeet()");
            final JsonRequest request = new JsonRequest("UPDATE_BOARD");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderId);
            request.putData("is_call", false);
            Log.i(TAG, "switchToMeet(), request={}", request);
            sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    final JsonResponse.ResultType code = response.getResultType();
                    if (code == JsonResponse.ResultType.SUCCESS) {
                        postLocalLog("switchToMeet() success!");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                    else {
                        postLocalLog("switchToMeet() failed!");
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void switchToPage(final String pageID, final AsyncCallbacks.Callback<Void> callback) {
        postLocalLog("switchToPage pageId=" + pageID);

        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("page_id", pageID);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String sequence) {
                if(jsonResponse.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(TAG, "switchToPage to " + pageID + " failed");
                    postLocalLog("switchToPage failed pageId=" + pageID + " error=" + jsonResponse.getErrorDescription());
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setPresenterTo(final MeetMember participant, final AsyncCallbacks.Callback<Boolean> callback) {
        postLocalLog("setPresenterTo participant=" + participant);
        final JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("roster_id", ((Roster) participant).getItemId());
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to " +
                            ((Roster) participant).getDisplayName());
                    postLocalLog("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setPresenterToSelf(boolean grabOnIdle, final AsyncCallbacks.Callback<Boolean> callback) {
        postLocalLog("setPresenterTo participant=" + getMyRoster());
        final JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        if(grabOnIdle) {
            request.putData("GRAB_ON_IDLE", true);
        }
        request.putData("roster_id", ((Roster) getMyRoster()).getItemId());
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to " + ((Roster) getMyRoster()).getDisplayName());
                    postLocalLog("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setHostTo(final MeetMember participant,
                          final AsyncCallbacks.Callback<Boolean> callback) {
        postLocalLog("setHostTo participant=" + participant);
        final JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        request.putData("roster_id", ((Roster) participant).getItemId());
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                }
                else {
                    Log.e(TAG, "setHostTo failed to set host to " +
                            ((Roster) participant).getDisplayName());
                    postLocalLog("setHostTo failed error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void reclaimHost(final AsyncCallbacks.Callback<Boolean> callback) {
        postLocalLog("reclaimHost ");
        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "reclaimHost: failed with error=" + response.getErrorDescription());
                    postLocalLog("reclaimHost failed with error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null roster fails at once with code 0 and no message. from is sent as the item and to as
     * the roster_id it is matched to.
     */
    @Override
    public void matchRoster(Roster from, Roster to, final AsyncCallbacks.Callback<Void> callback) {
        if (from == null || to == null) {
            if (callback != null) {
                callback.onError(0, null);
            }
        } else {
            final JsonRequest req = new JsonRequest("MATCH_ROSTER");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderId);
            req.setItemId(from.getItemId());
            req.putData("roster_id", to.getItemId());
            // The callback may be null in both outcomes; success completes with null.
            sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isPresenter() {
        if (sdk == null) {
            return false;
        }
        boolean isPresenter = sdk.getBoolean(binderId, null, "is_presenter");
        Log.d(TAG, "isPresenter() isPresenter=" + isPresenter);
        return isPresenter;
    }

    @Override
    public boolean isHost() {
        return sdk == null ? false : sdk.getBoolean(binderId, null, "is_host");
    }

    @Override
    public boolean isFlexible() {
        return sdk == null ? false : sdk.getBoolean(binderId, null, "is_flexible");
    }

    @Override
    public MeetMember getPresenterRoster() {
        MeetMember r = null;
        if (sdk != null) {
            String pRosterItemId = sdk.getString(binderId, null, "presenter_roster");
            if (this.presenterRoster == null || !StringUtils.equals(((Roster) this.presenterRoster).getItemId(), pRosterItemId)) {
                this.presenterRoster = new Roster(sdk, binderId, pRosterItemId);
            }
            r = this.presenterRoster;
        }
        return r;
    }

    @Override
    public MeetMember getRosterBySsrc(long ssrc) {
        Roster r = null;
        Iterator<MeetMember> itr = rosterMap.values().iterator();
        while (itr.hasNext()) {
            r = (Roster)itr.next();
            if(r.getSsrc() == ssrc) {
                return r;
            }
        }
        return  null;
    }

    @Override
    public MeetMember getRosterById(String rosterItemId) {
        return rosterMap.get(rosterItemId);
    }

    @Override
    public Page2 getSharingPage() {
        Page2 p = null;
        if (sdk != null && this.binderId != null) {
            String item_id = sdk.getString(binderId, null, "page_share_sharing_page");
            if(StringUtils.isNotEmpty(item_id)) {
                p = this.pageMap.get(item_id);
                if(p == null) {
                    p = new Page2();
                    p.setObjectId(this.binderId);
                    p.setItemId(item_id);
                    this.pageMap.put(item_id, p);
                }
            }
        }
        return p;
    }

    @Override
    public Page2 getPageById(String pageItemId) {
        return  pageItemId == null ? null : this.pageMap.get(pageItemId);
    }

    @Override
    public int getRecordingStatus() {
        return sdk == null ? 0 : sdk.getInt(binderId, null, "recording_status");
    }

    @Override
    public void fetchRecordingUrl(final AsyncCallbacks.Callback<String> callback) {
        postLocalLog("fetchRecordingUrl");
        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    String url = null;
                    final JsonData data = response.getData();
                    if (data != null) {
                        url = data.getString("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    postLocalLog("fetchRecordingUrl failed with error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public MeetMember getMyRoster() {
        Roster roster = null;
        if (binderId == null) {
            Log.e(TAG, "getMyRoster, Meet isn't initialized!");
        }
        else {
            String rosterItemId = sdk.getString(binderId, "", "myself_roster");
            String rosterId = sdk.getString(binderId, rosterItemId, "id");
            myRoster = (Roster) rosterMap.get(rosterId);
            if (myRoster == null) {
                Log.w(TAG, "getMyRoster, don't find the roster, create new one!");
                myRoster = new Roster(sdk, binderId, rosterItemId);
                rosterMap.put(rosterId, myRoster);
            }
            roster = myRoster;
        }
        return roster;
    }

    @Override
    public List<MeetMember> getRosters() {
        return new ArrayList<MeetMember>(rosterMap.values());
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    @Override
    public Userboard getUserBoard() {
        String id = sdk.getString(binderId, "", "user_board");
        Userboard userBinder = null;
        if (!StringUtils.isEmpty(id)) {
            userBinder = new Userboard();
            userBinder.setItemId(id);
            userBinder.setObjectId(sdk.getUserId());
        }
        return userBinder;
    }

    @Override
    public void stopPageSharing(final AsyncCallbacks.Callback<Void> callback) {
        postLocalLog("stopPageSharing mSdk=" + sdk);
        if (sdk == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
        else {
            final JsonRequest request = new JsonRequest("STOP_PAGE_SHARING");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderId);
            sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        postLocalLog("stopPageSharing failed with error=" + response.getErrorDescription() +
                                " errorCode=" + response.getErrorCode());
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isSharingFile() {
        Page2 sharingPage;
        return isPageShareStarted() && (sharingPage = getSharingPage()) != null && !sharingPage.isSketchPage();
    }

    @Override
    public boolean hasVideo() {
        boolean has = false;
        for (MeetMember participant : rosterMap.values()) {
            if (participant.getPresence() == MeetMember.MemberPresence.InCameraOn) {
                has = true;
                break;
            }
        }
        return has;
    }


    @Override
    public boolean hasAudio() {
        boolean has = false;
        for (MeetMember partcipant : rosterMap.values()) {
            if (partcipant.getVoipState() != MeetMember.VideoState.None ||
                    partcipant.getTelephonyState() != MeetMember.AudioState.None) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    public boolean hasChatMessages() {
        return chatActive;
    }

    @Override
    public boolean isSharingPage() {
        Page2 sharingPage;
        return isPageShareStarted() && (sharingPage = getSharingPage()) != null &&
                sharingPage.isSketchPage();
    }


    /**
     * False before init or without a board id; otherwise the board's page_share_is_started
     * property, logged on each read.
     */
    public boolean isPageShareStarted() {
        boolean switched = false;
        if (sdk != null && !StringUtil.isNullOrEmpty(binderId)) {
            switched = sdk.getBoolean(binderId, null, "page_share_is_started");
            Log.d(TAG, "isPageSwitched switched=" + switched);
        }
        return switched;
    }

    @Override
    public void inviteToMeet(List<String> nonMxEmails,
                             List<String> mxEmails,
                             List<String> inhouseUsers,
                             List<String> teams,
                             Map<String, List<String>> externalOrgUsers,
                             String inviteMessage,
                             final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("MEET_INVITE_IN_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        if (nonMxEmails != null && !nonMxEmails.isEmpty()) {
            req.putData("emails", nonMxEmails);
        }
        if (mxEmails != null && !mxEmails.isEmpty()) {
            req.putData("user_ids", mxEmails);
        }
        if (inhouseUsers != null && !inhouseUsers.isEmpty()) {
            req.putData("unique_ids", inhouseUsers);
        }
        if (teams != null && !teams.isEmpty()) {
            req.putData("team_ids", teams);
        }
        if (externalOrgUsers != null && !externalOrgUsers.isEmpty()) {
            List<Map<String, Object>> externalOrgIds = new ArrayList<Map<String, Object>>();
            Set<String> keySet = externalOrgUsers.keySet();
            for (String orgId : keySet) {
                Map<String, Object> orgObj = new HashMap<String, Object>();
                orgObj.put("org_id", orgId);
                orgObj.put("unique_ids", externalOrgUsers.get(orgId));
                externalOrgIds.add(orgObj);
            }
            req.putData("cross_org_unique_ids", externalOrgIds);
        }
        Log.d(TAG, "inviteToMeet(), req=" + req);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postLocalLog("inviteToMeet failed with error=" + response.getErrorDescription() +
                            " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setDesktopShareStatus(final ShareController.ShareState state,
                                      final AsyncCallbacks.Callback<Void> callback) {
        Log.w(TAG, "setDesktopShareStatus state=" + state);
        postLocalLog("setDesktopShareStatus state=" + state);
        if (getSharingPage() == null || !getSharingPage().isSketchPage()) {
            Log.e(TAG, "setDesktopShareStatus mDSPage is null!");
            postLocalLog("setDesktopShareStatus there isn't screenshare page");
            return;
        }

        final JsonRequest request = new JsonRequest("SET_DESKTOP_SHARING_STATE");
        request.setObjectId(getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("page_id", getSharingPage().getItemId());
        request.putData("state", Long.valueOf(state.getValue()));
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isCompleted()) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    } else {
                        postLocalLog("setDesktopShareStatus fail to set state=" + response);
                        Log.e(TAG, "setDesktopShareStatus fail to set state=" + response);
                    }
                }
            }
        });
    }

    @Override
    public void stopScreenSharing(final AsyncCallbacks.Callback<Void> callback) {
        Log.w(TAG,"stopScreenSharing isPresetner=" + isPresenter());
        postServerLog(TAG, "stopScreenSharing isPresetner=" + isPresenter());
        if (getSharingPage() != null && getSharingPage().isSketchPage()) {
            this.setDesktopShareStatus(ShareController.ShareState.Stopped, new AsyncCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    // The sharing page is read again after the state change because it may already
                    // be gone. In that case the chain completes without deleting the page or
                    // stopping page sharing.
                    if (getSharingPage() != null && getSharingPage().isSketchPage()) {
                        deletePage(getSharingPage(), new AsyncCallbacks.Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                stopPageSharing(new AsyncCallbacks.Callback<Void>() {

                                    @Override
                                    public void onCompleted(Void response) {
                                        if(callback != null) {
                                            callback.onCompleted(null);
                                        }

                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        if(callback != null) {
                                            callback.onError(errorCode, message);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onError(errorCode, message);
                                }
                            }
                        });
                    }
                    else {
                        if(callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if(callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
            postServerLog(TAG, "stopScreenSharing not sharing page");
        }

    }

    /**
     * Drops any earlier page subscription first, so only one is live. Progress replies go to
     * handlePagesResponse, which builds the full file and page list, and onResponse replies go to
     * handlePagesUpdate, which applies per-item operations. The listener is registered before the
     * request is sent so that it is in place for the first reply.
     */
    private void retrievePages(final AsyncCallbacks.Callback<List<EntityBase>> callback) {
        postServerLog(TAG, "retrievePages");
        unsubscribePages();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        this.pagesRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(this.pagesRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handlePagesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handlePagesUpdate(response);
            }
        });
        req.setRequestId(this.pagesRequestId);
        req.setObjectId(binderId);
        req.setSubscribed(true);
        // The is_load_pages filter and the files property request the files together with their
        // pages, which is the shape handlePagesResponse parses.
        req.addFilter("is_load_pages");
        req.putData("property", "files");
        Log.d(TAG, "retrievePages(), req=" + req);
        sdk.sendLongRequest(req);
    }

    @Override
    public void deletePage(Page2 page, final AsyncCallbacks.Callback<Void> callback) {
        postServerLog(TAG, "deletePage page="+ page);
        if (page == null) {
            Log.w(TAG, "deletePage(), <page> cannot be null!");
        }
        else {
            JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderId);
            req.putData("pages", Arrays.asList(page.getItemId()));
            if (sdk.isBinderOff(binderId)) {
                req.setSilent(true);
            }
            Log.d(TAG, "deletePage(), req=" + req);
            sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    final JsonResponse.ResultType code = response.getResultType();
                    if (code == JsonResponse.ResultType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        postServerLog(TAG, "deletePage with error=" + response);
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public List<EntityBase> getPageEntities() {
        return pageEntities;
    }

    @Override
    public List<BinderFile> getFiles() {
        return new ArrayList<>(fileMap.values());
    }


    @Override
    public void addEntityListener(EntityListener entityListener) {
        entityListeners.add(entityListener);
    }

    @Override
    public void removeEntityListener(EntityListener entityListener) {
        entityListeners.remove(entityListener);
    }

    @Override
    public synchronized void postServerLog(final String moduleName, final String message) {
        if (sdk == null || StringUtil.isNullOrEmpty(binderId)) {
            Log.e(TAG, "postServerLog isdk is invalid!");

            return;
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(moduleName, message);
        }
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(moduleName, message);
                }
            });
        }
    }

    /**
     * Sends one POST_LOG per call, holding an array with a single {platform: Android, message}
     * object whose message is the LogRecord's string form. If building that object fails, the
     * array goes out empty. A failure is only logged locally, never posted again, so logging
     * cannot feed back into itself.
     */
    private void sendServerLog(final String moduleName, final String message) {
        JsonRequest request = new JsonRequest("POST_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        JSONArray jsonLogArray = new JSONArray();
        JSONObject jsonMessage;
        try {
            jsonMessage = new JSONObject();
            jsonMessage.put("platform", "Android");
            LogRecord log = new LogRecord(moduleName, message);
            jsonMessage.put("message", log.toString());
            jsonLogArray.put(jsonMessage);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        request.putData("log", jsonLogArray);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isSuccess()) {
                    Log.e(TAG, "postServerLog->onResponse error=" + response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Stores the board id and meet key before subscribing, because subscribeEvents, the chat
     * subscription and every later request read binderId. The callback is passed on to the event
     * subscriber and completes on the meeting-started event, not here.
     */
    private void parseAndSubscribeSession(final JsonData datas, final AsyncCallbacks.Callback<String> callback) {
        this.binderId = datas.getString("board_id");
        this.binder = new Binder2();
        this.binder.setObjectId(this.binderId);
        this.sessionId = datas.getString("meet_key");
        Log.w(TAG, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId=" + sessionId);
        subscribeEvents(callback);
        subscribeChatMessages();

    }

    /**
     * Listeners are installed only when no subscriber exists yet, but subscribeEvents() on the
     * subscriber is called every time, including on a second start or join on the same instance.
     */
    private void subscribeEvents(final AsyncCallbacks.Callback<String> callback) {
        Log.w(TAG, "subscribeEvents");
        if (eventSubscriber == null) {
            eventSubscriber = new BoardEventSubscriber(sdk, binderId);
            eventSubscriber.setMeetingListener(new BoardEventSubscriber.MeetingListener() {
                @Override
                public void onMeetingStarted() {
                    Log.w(TAG, "subscribeEvents->onSessionReady");
                    postServerLog(TAG, "onSessionReady retrieve pages");
                    subscribeRosterList();
                    retrievePages(null);
                    if(callback != null) {
                        callback.onCompleted(LiveSessionInteractorImpl.this.sessionId);
                    }
                }

                @Override
                public void onElapsedTime(long timeInSeconds) {
                    Log.w(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
                    postServerLog(TAG, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    if (sessionListener != null) {
                        sessionListener.onElapsedTime(timeInSeconds);
                    }
                }

                @Override
                public void onTelephonyReady() {
                    Log.w(TAG, "onSessionUpdated ");
                    if (sessionListener != null) {
                        sessionListener.onConnected();
                    }
                }

                @Override
                public void onMeetingExpired() {
                    Log.w(TAG, "onSessionExpired ");
                    postServerLog(TAG, "onSessionExpired");
                    if (sessionListener != null) {
                        sessionListener.onExpired();
                    }
                }

                @Override
                public void onMeetingEnded() {
                    Log.w(TAG, "onSessionEnded ");
                    postServerLog(TAG, "onSessionEnded");
                    if (sessionListener != null) {
                        sessionListener.onEnded();
                    }
                }

                @Override
                public void onPresenterChanged() {
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onPresenterChanged();
                    }
                }

                @Override
                public void onHostChanged() {
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onHostChanged();
                    }
                }
            });

            eventSubscriber.setConnectionListener(new BoardEventSubscriber.ConnectionListener() {
                // Set by the first disconnect and never cleared, so onReconnected is forwarded
                // only after at least one disconnect, and from then on for every reconnect.
                boolean disconnected = false;

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected ");
                    postServerLog(TAG, "onDisconnected");
                    if (sessionListener != null) {
                        sessionListener.onDisconnected();
                    }
                    disconnected = true;
                }

                @Override
                public void onReconnected() {
                    Log.d(TAG, "onReconnected ");
                    postServerLog(TAG, "onReconnected isDisconnected=" + disconnected);
                    if (sessionListener != null && disconnected) {
                        sessionListener.onReconnected();
                    }
                }

                @Override
                public void onTimeout() {
                    Log.d(TAG, "onReconnectingTimeout");
                    postServerLog(TAG, "onReconnectingTimeout");
                    if (sessionListener != null) {
                        sessionListener.onTimeout();
                    }
                }
            });

            eventSubscriber.setAudioListener(new BoardEventSubscriber.AudioListener() {
                @Override
                public void onAudioStarted() {
                    postServerLog(TAG, "onAudioConfStarted");
                    audioConfActive = true;
                }

                @Override
                public void onAudioUpdated() {
                    postServerLog(TAG, "onAudioConfUpdated");
                    audioConfActive = true;
                }

                @Override
                public void onAudioEnded() {
                    postServerLog(TAG, "onAudioConfEnded");
                    audioConfActive = false;
                }

                // The host mute and unmute events are only logged to the server; no listener is
                // told.
                @Override
                public void onAudioMutedByHost() {
                    postServerLog(TAG, "onAudioMutedByHost");
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(TAG, "onAudioUnmutedByHost");
                }
            });

            eventSubscriber.setVideoListener(new BoardEventSubscriber.VideoListener() {
                @Override
                public void onVideoStarted() {
                    postServerLog(TAG, "onVideoConfStarted");
                    videoConfActive = true;
                }
            });

            eventSubscriber.setDocumentListener(new BoardEventSubscriber.DocumentListener() {
                @Override
                public void onDocumentStarted() {
                    postServerLog(TAG, "onScreenShareConfStarted");
                    screenShareActive = true;
                }

                @Override
                public void onDocumentUpdated() {
                    postServerLog(TAG, "onScreenShareConfUpdated");
                    screenShareActive = true;
                }

                @Override
                public void onDocumentEnded() {
                    postServerLog(TAG, "onScreenShareConfEnded");
                    screenShareActive = false;
                }

                // Every page load reports ScreenShare to the result callback, with no
                // false-to-true check like the one used for video and audio.
                @Override
                public void onPageLoaded(String pageId) {
                    postServerLog(TAG, "onScreenShareStarted pageItemId=" + pageId);
                    if (resultCallback != null) {
                        resultCallback.onResult(MeetSdk.MediaType.ScreenShare);
                    }
                }

                @Override
                public void onDocumentSuspended() {
                    postServerLog(TAG, "onScreenSharePaused");
                }

                @Override
                public void onDocumentResumed() {
                    postServerLog(TAG, "onScreenShareResumed");
                }

                @Override
                public void onPageUnloaded(String pageId) {
                    postServerLog(TAG, "onScreenShareStopped pageItemId=" + pageId);
                }
            });

            eventSubscriber.setDocumentShareListener(new BoardEventSubscriber.DocumentShareListener() {
                // A switch reports FilePresenting only when page sharing has started and the
                // sharing page is not a sketch page; any other case is only logged.
                @Override
                public void onPageSharingSwitched() {
                    if (isSharingFile()) {
                        Log.d(TAG, "onPageSharingSwitched fileShareStarted");
                        postServerLog(TAG, "onPageSharingSwitched fileShareStarted");
                        if (resultCallback != null) {
                            resultCallback.onResult(MeetSdk.MediaType.FilePresenting);
                        }
                    } else {
                        postServerLog(TAG, "onPageSharingSwitched there isn't sharing Page");
                        Log.e(TAG, "onPageSharingSwitched there isn't sharing page!!!");

                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postServerLog(TAG, "onPageSharingStopped");
                }

                @Override
                public void onLaserPointMoved(String pageId, long x, long y) {
                }

                @Override
                public void onLaserPointCleared(String pageId) {
                }
            });

            eventSubscriber.setRecordingListener(new BoardEventSubscriber.RecordingListener() {
                @Override
                public void onRecordingStatus(int status) {
                    Log.d(TAG, "onRecordStateChanged state=" + status);
                    postServerLog(TAG, "onRecordStateChanged state=" + status);
                    if (sessionListener != null) {
                        sessionListener.onRecordingStatus(status);
                    }

                }
            });

        }

        eventSubscriber.subscribeEvents();
    }

    /**
     * Uses the chatRequestId drawn in init, so a chat subscription made on a later start or join
     * reuses that id. Progress and final replies are handled the same way, and failures are only
     * logged.
     */
    private void subscribeChatMessages() {
        JsonRequest longRequest = new JsonRequest("RETRIEVE_LIST");
        longRequest.setRequestId(this.chatRequestId);
        longRequest.setObjectId(getBinderId());
        longRequest.setSubscribed(true);
        longRequest.putData("property", "comments");
        sdk.registerSubscribeListener(chatRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    handleChatMessages(response.getData());
                }
                else {
                    Log.w(TAG,"subscribeChatMessages onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    handleChatMessages(response.getData());
                }
                else {
                    Log.w(TAG, "subscribeChatMessages onResponse invalid response!");
                }
            }
        });
        sdk.sendLongRequest(longRequest);
    }

    /**
     * Reports Chat the first time a reply carries at least one comment. For example, an empty
     * first list followed by a one-comment list fires on the second reply; every later reply is
     * ignored.
     */
    private void handleChatMessages(final JsonData respData) {
        List<JsonData> lstJsonChats = respData.getDataList("comments");
        if (!chatActive
                && lstJsonChats != null
                && lstJsonChats.size() != 0) {
            if (resultCallback != null) {
                resultCallback.onResult(MeetSdk.MediaType.Chat);
            }
            chatActive = true;
        }
    }

        /**
         * Drops any previous roster subscription first. Successful progress replies are parsed as
         * a full member list by handleRostersResponse, successful final replies as per-member
         * operations by handleRostersUpdated, and failed replies are ignored.
         */
        private void subscribeRosterList() {
            postLocalLog("subscribeRosterList");
            unsubscribeRosters();
            JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            rosterRequestId = UUID.randomUUID().toString();
            request.setRequestId(rosterRequestId);
            request.setObjectId(binderId);
            request.putData("property", "rosters");
            request.setSubscribed(true);
            sdk.registerSubscribeListener(rosterRequestId, new BelrazoSdk.ProgressHandler() {
                @Override
                public void onProgress(JsonResponse response, String requestId) {
                    if (response.isSuccess()) {
                        handleRostersResponse(response.getData());
                    }

                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isSuccess()) {
                        handleRostersUpdated(response.getData());
                    }

                }
            });
            sdk.sendLongRequest(request);
        }


    /**
     * Adds each listed member not yet known without telling the roster listener, unlike
     * onRosterEnter, though checkVideoAudioStatus runs after each addition. Entries without an id
     * are skipped.
     */
    private void handleRostersResponse(final JsonData data) {
        List<JsonData> rosters = data.getDataList("rosters");
        for (JsonData rosterData : rosters) {
            String rosterItemId = rosterData.getString("id");
            if (StringUtil.isNullOrEmpty(rosterItemId)) {
                Log.e(TAG, "handleRostersResponse, invalid RosterId");
                continue;
            }

            String participantId = Roster.lookupRosterId(sdk, binderId, rosterItemId);
            MeetMember existingRoster = rosterMap.get(participantId);
            if (null == existingRoster) {
                MeetMember roster = new Roster(sdk, binderId, rosterItemId);
                // Stored under getUserId(), the same key onRosterEnter and onRosterLeft use.
                rosterMap.put(roster.getUserId(), roster);
                checkVideoAudioStatus();

            }
        }
    }

    /**
     * Dispatches each entry by its operation. Entries without an id are skipped, and operations
     * other than ADD, UPDATE and DELETE are ignored.
     */
    private void handleRostersUpdated(final JsonData data) {
        List<JsonData> rosters = data.getDataList("rosters");
        for (JsonData roster : rosters) {
            String rosterItemId = roster.getString("id");
            if (StringUtil.isNullOrEmpty(rosterItemId)) {
                Log.e(TAG, "handleRostersUpdated, invalid RosterId");
                continue;
            }

            String operation = roster.getString("operation");
            Log.d(TAG, "handleRostersUpdated rosterId=" + rosterItemId + " operation=" + operation);
            switch (operation) {
                case "ADD":
                    onRosterEnter(rosterItemId);
                    break;
                case "UPDATE":
                    onRosterUpdated(rosterItemId);
                    break;
                case "DELETE":
                    onRosterLeft(rosterItemId);
                    break;
            }
        }
    }

    /**
     * Checks whether any other member has the camera on or has audio (VoIP or telephony not None),
     * skipping the own member. A result fires only on a false-to-true change: with videoActive
     * false and one remote camera on, it reports Video and sets videoActive true, and a later call
     * with the same state reports nothing. A change back to false is stored silently.
     */
    private void checkVideoAudioStatus() {
        postServerLog(TAG, "checkVideoAudioStatus");
        boolean hasVideo = false;
        boolean hasAudio = false;
        for (MeetMember participant : rosterMap.values()) {
            if (!participant.isMyself()) {
                if (participant.getPresence() == MeetMember.MemberPresence.InCameraOn) {
                    hasVideo = true;
                }
                if (participant.getVoipState() != MeetMember.VideoState.None ||
                        participant.getTelephonyState() != MeetMember.AudioState.None) {
                    hasAudio = true;
                }
            }

        }
        if (!videoActive && hasVideo) {
            postServerLog(TAG, "checkVideoAudioStatus video component started");
            if (resultCallback != null) {
                resultCallback.onResult(MeetSdk.MediaType.Video);
            }
        }
        videoActive = hasVideo;

        if (!audioActive && hasAudio) {
            postServerLog(TAG, "checkVideoAudioStatus audio component started");
            if (resultCallback != null) {
                resultCallback.onResult(MeetSdk.MediaType.Audio);
            }
        }
        audioActive = hasAudio;
    }

    /**
     * A member already in the map is ignored, so a repeated ADD neither adds nor notifies twice.
     */
    private void onRosterEnter(String rosterItemId) {
        Log.d(TAG, "onRosterEnter rosterId= " + rosterItemId);
        String participantId = Roster.lookupRosterId(this.sdk, binderId, rosterItemId);
        MeetMember participant = this.rosterMap.get(participantId);
        if (participant == null) {
            participant = new Roster(this.sdk, this.binderId, rosterItemId);
            this.rosterMap.put(participant.getUserId(), participant);
            checkVideoAudioStatus();
            if (rosterListener != null) {
                rosterListener.onMemberAdded(participant);
            }
            postServerLog(TAG, "onRosterEnter participant=" + participant +
                    " rosterId=" + rosterItemId + " participant count=" + rosterMap.size());
        }
    }

    /**
     * An unknown member is wrapped in a new Roster for the listener call but is not added to
     * rosterMap. The getMyRoster call in the log line may insert the own roster into the map as a
     * side effect.
     */
    private void onRosterUpdated(String rosterItemId) {
            Log.d(TAG, "onRosterUpdated rosterId= " + rosterItemId);
            String participantId = Roster.lookupRosterId(this.sdk, this.binderId, rosterItemId);
            MeetMember participant = this.rosterMap.get(participantId);
            if (participant != null) {
                Log.d(TAG, "onRosterUpdate, find the roster!!!");
            }
            else {
                Log.e(TAG, "onRosterUpdated can't find participant with Id=" + rosterItemId);
                participant = new Roster(this.sdk, this.binderId, rosterItemId);
            }

            Log.d(TAG, "onRosterUpdated myRosterId=" + getMyRoster().getUserId());
            checkVideoAudioStatus();
            if (rosterListener != null) {
                rosterListener.onMemberUpdated(participant);
            }
            postServerLog(TAG, "onRosterUpdated participant=" + participant + " participant count=" +
                    rosterMap.size());
        }

        /**
         * Unknown members are logged and otherwise ignored. A known member is removed under its
         * getUserId() before the listener is told.
         */
        private void onRosterLeft(String rosterItemId) {
            String participantId = Roster.lookupRosterId(this.sdk, this.binderId, rosterItemId);
            MeetMember participant = this.rosterMap.get(participantId);
            postServerLog(TAG, "onRosterLeft participant=" + participant +
                    " rosterItemId=" + rosterItemId + " participant count=" + rosterMap.size() +
                    " participantId=" + participantId);
            if (participant != null) {
                rosterMap.remove(participant.getUserId());
                if (rosterListener != null) {
                    rosterListener.onMemberRemoved(participant);
                }
            }
    }

    /**
     * Builds a fresh entity list for each reply while reusing cached objects: a file with pages
     * contributes its pages, and a file without pages contributes itself. For example, file A with
     * pages p1, p2 and file B with none give [p1, p2, B]. New pages are also appended to
     * pageEntities; entity listeners are not called here.
     */
    private void handlePagesResponse(JsonResponse response, final AsyncCallbacks.Callback<List<EntityBase>> callback) {
        Log.w(TAG, "handlePagesResponse response=" + response);
        postLocalLog("handlePagesResponse response=" + response);
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<EntityBase> entities = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                // Files
                List<JsonData> dataFiles = data.getDataList("files");
                if (dataFiles != null) {
                    for (JsonData fileItem : dataFiles) {
                        String fileId = fileItem.getString("id");
                        BinderFile file = fileMap.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setItemId(fileId);
                            file.setObjectId(binderId);
                            fileMap.put(fileId, file);
                        }

                        // Pages
                        List<JsonData> dataPages = fileItem.getDataList("pages");
                        if (dataPages != null && !dataPages.isEmpty()) {
                            for (JsonData pageItem : dataPages) {
                                String pageId = pageItem.getString("id");
                                Page2 page = pageMap.get(pageId);
                                if (page == null) {
                                    page = new Page2();
                                    page.setItemId(pageId);
                                    page.setObjectId(binderId);
                                    pageMap.put(pageId, page);
                                    this.pageEntities.add(page);
                                }
                                entities.add(page);
                            }
                        } else {
                            entities.add(file);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(entities);
            }
        } else {
            // A failure goes to the callback only, and the caches stay as they were.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each item into added, updated or deleted lists for files and pages, then applies them
     * after the loop in a fixed order: files added, files removed, pages added, pages removed.
     */
    private void handlePagesUpdate(JsonResponse response) {
        Log.w(TAG, "handlePagesUpdate response=" + response);
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<BinderFile> fileUpdatedArray = new ArrayList<>();
            List<BinderFile> fileAddedArray = new ArrayList<>();
            List<BinderFile> fileDeletedArray = new ArrayList<>();
            List<Page2> pageUpdatedArray = new ArrayList<>();
            List<Page2> pageAddedArray = new ArrayList<>();
            List<Page2> pageDeletedArray = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                // Files
                List<JsonData> dataFiles = data.getDataList("files");
                if (dataFiles != null) {
                    for (JsonData item : dataFiles) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        JsonData eventData = item.getData("event");
                        // An ADD for a file already cached reuses that object. Either way the file
                        // reaches the map and the listeners only through addFiles after the loop.
                        if ("ADD".equals(operation)) {
                            BinderFile file = fileMap.get(id);
                            if (file == null) {
                                file = new BinderFile();
                                file.setItemId(id);
                                file.setObjectId(binderId);
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = fileMap.get(id);
                            if (file != null) {
                                if (eventData != null) {
                                    final String eventName = eventData.getString("name");
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        String uploadStatus = eventData.getString("upload_status");
                                        // notifyFileUpdated runs only for an upload status other
                                        // than UPLOADING, DONE, ERROR and CONVERT_FAILED, and also
                                        // when the status is missing, since each equals check is
                                        // false for null.
                                        if (!"UPLOADING".equals(uploadStatus) && !"DONE".equals(uploadStatus)
                                                && !"ERROR".equals(uploadStatus)
                                                && !"CONVERT_FAILED".equals(uploadStatus)) {
                                            notifyFileUpdated(file);
                                        }
                                    }
                                }
                                fileUpdatedArray.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the file from the map right away; removeFiles later
                            // tells the listeners.
                            BinderFile file = fileMap.remove(id);
                            if (file != null) {
                                fileDeletedArray.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            String pageId = item.getString("page_id");
                            Page2 page = pageMap.get(pageId);
                            // A PAGE_CREATE for a page already cached is dropped, so the listeners
                            // hear about each page once.
                            if (page == null) {
                                page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binderId);
                                pageAddedArray.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = item.getString("page_id");
                            Page2 page = pageMap.get(pageId);
                            if (page != null) {
                                pageUpdatedArray.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = item.getString("page_id");
                            Page2 page = pageMap.get(pageId);
                            if (page != null) {
                                pageDeletedArray.add(page);
                            }
                        }

                        if (item.getBoolean("file_thumbnail_changed")) {

                        }
                        if (item.getBoolean("page_thumbnail_changed")) {

                        }
                    }
                }
            }

            if (!fileAddedArray.isEmpty()) {
                addFiles(fileAddedArray);
            }
            if (!fileDeletedArray.isEmpty()) {
                removeFiles(fileDeletedArray);
            }
            if (!pageAddedArray.isEmpty()) {
                addPages(pageAddedArray);
            }
            if (!pageDeletedArray.isEmpty()) {
                removePages(pageDeletedArray);
            }
        }

    }

    /**
     * Sets the file's progress to 40 and then tells every entity listener. A null file skips the
     * progress step but is still passed to the listeners.
     */
    private void notifyFileUpdated(BinderFile file) {
        if(file != null) {
            file.setProgress(40);
        }
        for (EntityListener listener : entityListeners) {
            listener.onFileUpdated(file);
        }
    }

    /**
     * Keeps chatRequestId so the next chat subscription reuses it. The roster and page variants
     * clear their ids, so a second call to either does nothing.
     */
    private void unsubscribeChatMessages() {
        if (chatRequestId != null) {
            sdk.unregisterLongRequest(chatRequestId);
        }
    }

    private void unsubscribeRosters() {
        if (rosterRequestId != null) {
            sdk.unregisterLongRequest(rosterRequestId);
            rosterRequestId = null;
        }
    }

    private void unsubscribePages() {
        if (! StringUtils.isEmpty(this.pagesRequestId)) {
            sdk.unregisterLongRequest(this.pagesRequestId);
            this.pagesRequestId = null;
        }
    }

    /**
     * Each file is put into the cache before listeners are notified, so a listener calling
     * getFiles already sees it.
     */
    private void addFiles(List<BinderFile> files) {
        for (BinderFile file : files) {
            fileMap.put(file.getItemId(), file);
            for (EntityListener listener : entityListeners) {
                listener.onFileAdded(file);
            }
        }
    }

    /**
     * Listeners are told about each file before its map entry is dropped.
     */
    private void removeFiles(List<BinderFile> files) {
        for (BinderFile file : files) {
            for (EntityListener listener : entityListeners) {
                listener.onFileRemoved(file);
            }
            fileMap.remove(file.getItemId());
        }
    }

    /**
     * Each page is cached and appended to pageEntities before listeners are told, and each
     * addition is also posted to the server log.
     */
    private void addPages(List<Page2> pages) {
        for (Page2 page : pages) {
            Log.w(TAG, "onBinderPagesCreated page=" + page);
            postServerLog(TAG, "onBinderPagesCreated page=" + page);
            pageMap.put(page.getItemId(), page);
            pageEntities.add(page);
            for (EntityListener listener : entityListeners) {
                listener.onPageAdded(page);
            }
        }
    }

    private void removePages(List<Page2> pages) {
        Log.w(TAG, "onBinderPagesDeleted pages=" + pages.size());
        // Listeners are iterated over a copy, so a listener that adds or removes listeners inside
        // onPageRemoved does not disturb the loop.
        List<EntityListener> tempList = new ArrayList<>();
        tempList.addAll(entityListeners);
        for (Page2 page : pages) {
            Log.w(TAG, "onBinderPagesDeleted page=" + page);
            postServerLog(TAG, "onBinderPagesDeleted page=" + page);
            pageMap.remove(page.getItemId());
            pageEntities.remove(page);
            for (EntityListener listener : tempList) {
                listener.onPageRemoved(page);
            }
        }
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    @Override
    public void setResultCallback(ResultCallback listener) {
        resultCallback = listener;
    }

    @Override
    public void fetchMeetRecordingUrl(final StatusCallback callback) {

        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                if (response.isSuccess())
                {
                    String url = null;
                    final JsonData data = response.getData();
                    if (data != null)
                    {
                        url = data.getString("url");
                    }
                    if (callback != null)
                    {
                        callback.onResult(url, null, null);
                    }
                }
                else if (callback != null)
                {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public boolean hasStartedRoster() {
        boolean bStarted =false;
        Collection<MeetMember> rosters = this.rosterMap.values();
        if (null != rosters) {
            Iterator itr = rosters.iterator();
            MeetMember sRoster;
            do {
                if (!itr.hasNext()) {
                    return bStarted;
                }

                sRoster = (MeetMember) itr.next();
            } while (!((Roster) sRoster).isBroadcasting() || sRoster.isMyself());

            bStarted = true;
        }
        return bStarted;
    }

    /**
     * Posts to the server log under this class's simple name as the module name.
     */
    private void postLocalLog(final String message) {
        postServerLog("LiveSessionInteractorImpl", message);
    }

    /**
     * With an empty key it logs and never calls the callback, which is why joinMeet checks the key
     * first. A successful reply without data completes with null, which joinMeet treats like a
     * board this user does not own.
     */
    private void queryMeet(final String meetKey, final AsyncCallbacks.Callback<Userboard> callback) {
        if (StringUtils.isEmpty(meetKey)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
        }
        else {
            final JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.sdk.getUserId());
            req.putData("meet_key", meetKey);
            Log.i(TAG, "queryMeet(), req={}", req);
            this.sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    final JsonResponse.ResultType code = response.getResultType();
                    if (code == JsonResponse.ResultType.SUCCESS) {
                        Userboard boardBinder = null;
                        final JsonData data = response.getData();
                        if (data != null) {
                            final String id = data.getString("id");
                            boardBinder = new Userboard();
                            boardBinder.setItemId(id);
                            boardBinder.setObjectId(sdk.getUserId());
                        }
                        if (callback != null) {
                            callback.onCompleted(boardBinder);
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

}
