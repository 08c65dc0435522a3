/*
 * Runs one live meeting for the SDK. The constructor creates the session model, and joinSession
 * starts or joins a meet. The join and start methods each create at most one provider per kind
 * (chat, VoIP audio, video, screen share, file presenting) and register it in components so
 * reconnect events reach it. The model calls back into this object as its result, session and
 * roster listener, and those events are passed to the listeners the caller set. Mute, unmute and
 * recording changes go out as JSON requests through the SDK, keyed by the model's binder id.
 * Component joins, mute, recording, leave and end need the main thread and a true sessionValid.
 * cleanup clears that flag, drops the model and resets every provider.
 */
package com.belrazo.meetsdk.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.LiveSessionInteractorImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.MeetViewController;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.meetsdk.ParticipantManager;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.chat.ChatProvider;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.filepresenting.FilePresentingProviderImpl;
import com.belrazo.meetsdk.filepresenting.MeetController;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.meetsdk.video.VideoTrackHandle;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class SessionCoreImpl extends MeetSdk implements BinderModel.ResultCallback,BinderModel.SessionListener, BinderModel.RosterListener,
    MeetSessionContract {
    private static final String TAG = SessionCoreImpl.class.getSimpleName();

    /**
     * Sends the mute, unmute, mute-all and recording requests, is handed to each provider when it
     * is created, and supplies the dial-in numbers string. cleanup sets it to null, so those paths
     * need it to run first.
     */
    private BelrazoSdk sdk;

    /**
     * Passed to the audio, video, screen share and file presenting providers when they are
     * created. The chat provider does not receive it.
     */
    private Context context;

    private String domainUrl;

    /**
     * Gets onSessionEnded when a leave or end completes, when onEnded arrives while leaving is
     * false, and when reconnecting times out. Gets onSessionEndFailed with a GhostSession when a
     * leave or end request fails. cleanup clears it.
     */
    private SessionEndListener sessionListener;
    /**
     * Gets presenter and host change events. Only the setter changes it, so cleanup leaves it in
     * place.
     */
    private MeetSessionLifecycleListener presenterListener;
    /**
     * Gets elapsed time, the one-time up-to-date event and expiry from the model. cleanup does not
     * clear it.
     */
    private SessionEventListener meetInfoListener;
    /**
     * Set by joinSession and cleared by cleanup. It gets roster, recording, reconnect, media type
     * and remote end events, so none of these are passed on before the first joinSession.
     */
    private MeetSessionListener eventsListener;

    /**
     * Holds the providers that currently exist. Each join method adds its provider, and each
     * reset* helper removes it. Reconnecting, reconnected and reconnect-failed events are sent to
     * everything in this list.
     */
    private ArrayList<SessionCallback> components = new ArrayList<>();

    /**
     * Set to true just before liveSession.leaveMeet or endMeet is called, so a session-end
     * event that this object caused itself does not reach onEnded listeners a second time.
     * It is set back to false when the leave or end request fails.
     */
    private boolean leaving = false;

    /**
     * Each provider field is assigned as soon as its provider is created, before the join
     * completes. A second join of the same kind fails at once, even while the first is still
     * pending. It becomes null again only through its reset helper, resetAllProviders or cleanup.
     */
    private ChatProvider chatComponent;
    private AudioProviderImpl audioProvider;
    private VideoProvider videoProvider;
    private ScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;
    /**
     * Created in initSdk and set to null by cleanup. joinSession, mute, unmute, muteAll,
     * setRecordingState, setHost, setPresenterTo and reclaimHost use it without a null check, so
     * they must run before cleanup.
     */
    private BinderModel liveSession;

    /**
     * Makes onConnected pass onSessionUpToDate to meetInfoListener only the first time after
     * initSdk.
     */
    private boolean meetInfoUpdated;

    /**
     * False at construction and after cleanup. Only setSessionValid can make it true. Each gated
     * method tests it after its thread check and fails or returns a fallback value while it is
     * false.
     */
    private boolean sessionValid = false;

    /**
     * Stores the context and domain, then builds the session model through initSdk. sessionValid
     * stays false here, so a component join with non-null arguments fails with 259 until
     * setSessionValid(true) is called.
     */
    public SessionCoreImpl(Context ctx, BelrazoSdk mox,String domain){
        Log.i(TAG, "MxSessionCoreImpl context=" + ctx);
        context = ctx;
        domainUrl = domain;
        initSdk(mox);
    }

    /**
     * liveSession.init receives this object as both listeners, so session callbacks can arrive from
     * this point on.
     */
    private void initSdk(BelrazoSdk mox) {
        Log.w(TAG, "init sdk=" + mox);
        sdk = mox;
        liveSession = new LiveSessionInteractorImpl();
        // The model gets this object as both session and roster listener, so model events arrive
        // here as soon as this call returns.
        liveSession.init(mox, this, this);
        liveSession.setResultCallback(this);
        meetInfoUpdated = false;
    }

    /**
     * The order matters. sessionValid goes false first so later gated calls fail, then the model
     * is cleaned up and dropped, then each provider is released through its reset helper. Because
     * liveSession is already null when clearComponents runs, its postServerLog calls only reach
     * the local error log.
     */
    public void cleanup() {
        logAtLevel(500, "cleanup");
        sessionValid = false;
        if (liveSession != null) {
            liveSession.cleanup();
            liveSession = null;
        }
        clearComponents();
        // The reset helpers already removed every provider they held. This second clear empties
        // the list even if something was added without a field pointing to it.
        components.clear();
        eventsListener = null;
        sessionListener = null;
        sdk = null;
    }

    /**
     * Needs joinAudioWithVoip to have created audioProvider first. It checks neither the thread
     * nor sessionValid. The DTMF result is only logged and never reaches the caller.
     */
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        if (null != audioProvider) {
            audioProvider.sendDTMF(code, new Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response)
                {
                    Log.i(TAG, "sendDTMF: completed");
                }

                @Override
                public void onFailed(MeetError error)
                {
                    Log.e(TAG,"sendDTMF: error={}",error);
                }
            });
        } else {
            Log.w(TAG, "sendDtmfCode: audio provider is invalid");
        }
    }

    /**
     * This is the only way sessionValid becomes true. The owner must call it with true before any
     * component join, mute, recording, leave or end call can get past its validity check.
     */
    public void setSessionValid(boolean valid) {
        sessionValid = valid;
    }

    /**
     * A null or empty sessionId creates a new meet. Any other value joins that session through
     * joinMeet with userId. liveSession is used without a null check, so this must run
     * before cleanup.
     */
    public void joinSession(MeetConfig config, final Callback<String> callback,
                             MeetSessionListener sessionListener) {
        logAtLevel(500, "joinSession config=" + config + " callback=" + callback);
        // eventsListener is replaced before the request goes out, so roster and reconnect events
        // reach this listener even if starting or joining the meet later fails.
        eventsListener = sessionListener;
        if (StringUtil.isNullOrEmpty(config.sessionId)) {
            Log.i(TAG, "joinSession(), start Meet");
            // On success the caller's callback gets the session key. On error the code and message
            // are wrapped with MeetErrorImpl.create, or only logged when no callback was given.
            // joinMeet below handles results the same way.
            liveSession.startMeet(config, new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    logAtLevel(500, "Session is started sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMessage));
                    } else {
                        Log.e(TAG, "Session failed to start code" + errorCode + " message=" + errorMessage);
                    }
                }
            });
        } else {
            Log.i(TAG, "joinSession(), an existed session, sessionId=" + config.sessionId);
            liveSession.joinMeet(config.sessionId, config.userId, new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    logAtLevel(500, "Session is joined sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMessage));
                    } else {
                        Log.w(TAG, "joinMeet failed code=" + errorCode + " message="
                                + errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Checks run in this order: main thread, non-null arguments (throws a plain Exception),
     * sessionValid (259), then an existing chat provider (1537). The provider is added to
     * components before joining, so reconnect events reach it while the join is pending. Its quit
     * listener resets it whenever chat ends.
     */
    public void joinChat(ParticipantManager.ParticipantListListener listener,
                         final Callback<ParticipantManager> callback) throws Exception
    {
        postServerLog("MxSessionCoreImpl", "joinChat mSessionValid=" + sessionValid);
        MeetSessionManager.checkMainThread();
        if (null == callback || null == listener)
        {
            postServerLog("MxSessionCoreImpl","joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Join chat failed because of invalid session");
            return;
        }

        if (null != chatComponent) {
            callback.onFailed(MeetErrorImpl.create(1537));
            logAtLevel(200, "joinChat chat_already_in_progress");
            return;
        }

        logAtLevel(500, "joinChat start");
        // Assigned before the join so that the completion below hands the caller this same
        // instance, and so that a second joinChat during the join sees chat already in progress.
        chatComponent = new ChatProvider(sdk,liveSession);
        components.add(chatComponent);
        chatComponent.setQuitListener(new ChatProvider.QuitListener(){
            @Override
            public void onQuit() {
                resetChatProvider();
            }
        });
        chatComponent.joinChat(listener, new Callback<Void>(){
            @Override
            public void onCompleted(Void response)
            {
                callback.onCompleted(chatComponent);
                logAtLevel(500, "joinChat completed");
            }

            @Override
            public void onFailed(MeetError error)
            {
                // The provider is reset before the caller hears of the failure, so a retry from
                // inside onFailed finds chatComponent null and does not get 1537.
                resetChatProvider();
                callback.onFailed(error);
                logAtLevel(200, "joinChat failed");
            }
        });
    }

    /**
     * Follows the same guard order as joinChat, with 1026 when an audio provider already exists.
     * The mute flag is used twice: it goes into JoinConfig for the join, and after success it is
     * copied to the local roster's call status.
     */
    public void joinAudioWithVoip(final boolean isMuted, NetworkQualityMonitor.NetworkQualityListener listener,
                                  final Callback<NetworkQualityMonitor> callback)
        throws Exception
    {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip isMuted=" + isMuted);
        MeetSessionManager.checkMainThread();
        if (null == callback || null == listener)
        {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Join audio with voip failed because of invalid session");
            return;
        }

        if (audioProvider != null) {
            callback.onFailed(MeetErrorImpl.create(1026));
            return;
        }

        logAtLevel(500, "joinAudioWithVoip start");
        audioProvider = new AudioProviderImpl(context);
        components.add(audioProvider);
        // initialize gives the provider the SDK and the session model. It runs before the stop
        // listener is set and before joinVoip.
        audioProvider.initialize(sdk, liveSession);

        audioProvider.setListener(new AudioProvider.ProviderListener(){
            @Override
            public void onStopped(NetworkQualityMonitor provider)
            {
                postServerLog(TAG, "onVoipLeft");
                // Runs whenever the audio provider reports it has stopped. Dropping the provider
                // lets a later joinAudioWithVoip create a new one instead of failing with 1026.
                resetVoipProvider();
            }
        });

        AudioProviderImpl.JoinConfig config = new AudioProviderImpl.JoinConfig();
        config.muted = isMuted;
        audioProvider.joinVoip(config,listener, new Callback<Void>()
            {
                @Override
                public void onCompleted(Void response) {
                    // liveSession can be null here if cleanup ran while the join was pending. The
                    // roster update is then skipped, but the callback still completes.
                    if (liveSession != null) {
                        // getMyRoster must return a Roster for this cast. Example: isMuted true
                        // sets VideoState.Mute and false sets VideoState.Unmute.
                        Roster roster = (Roster) liveSession.getMyRoster();
                        if (isMuted) {
                            roster.setCallStatus(MeetMember.VideoState.Mute);
                        } else {
                            roster.setCallStatus(MeetMember.VideoState.Unmute);
                        }
                    }

                    callback.onCompleted(audioProvider);
                    logAtLevel(500, "Join audio with voip successfully");
                }

                @Override
                public void onFailed(MeetError error)
                {
                    // Reset before reporting, as in joinChat, so the caller can retry at once
                    // without getting 1026.
                    resetVoipProvider();
                    callback.onFailed(error);
                    logAtLevel(200, "Join audio failed and error code is " + error.getCode() + ", error message is "
                        + error.getMessage());
                }
            });
    }

    /**
     * Same pattern as joinAudioWithVoip, with 1282 when a video provider exists. The provider is
     * registered and initialized before its leave listener is set. That listener resets the
     * provider when video ends, so a later call can join again.
     */
    public void joinVideoWindow(MeetRoster.RosterListener listener,final Callback<MeetRoster> callback) throws Exception
    {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip mSessionValid=" + sessionValid);
        MeetSessionManager.checkMainThread();
        if (null == callback || null == listener)
        {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Join video failed because of invalid session");
            return;
        }

        if (null != videoProvider) {
            callback.onFailed(MeetErrorImpl.create(1282));
            return;
        }

        logAtLevel(500, "joinVideo start");
        videoProvider = new VideoProvider(context);
        components.add(videoProvider);
        videoProvider.initialize(sdk, liveSession);
        videoProvider.setLeaveListener(new VideoTrackHandle.VideoTrackCallback(){
            @Override
            public void onVideoLeft(MeetRoster meetRoster)
            {
                postServerLog(TAG, "onVideoLeft");
                resetVideoProvider();
            }
        });
        // On failure the provider is reset before the callback, so the videoProvider field is null
        // again by the time the caller sees the error.
        videoProvider.joinVideo(listener,new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                callback.onCompleted(videoProvider);
                logAtLevel(500, "joinVideo successfully");
            }

            @Override
            public void onFailed(MeetError error)
            {
                resetVideoProvider();
                callback.onFailed(error);
                logAtLevel(200,"Failed to joinVideo and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * This method and joinScreenShare share the screenShareProvider field and code 514, so a
     * started share and a joined share can never exist together. The release listener is set
     * before init, and init runs before startScreenShare, so a stop during startup still resets
     * the provider.
     */
    public void startScreenShare(MeetViewController.MeetViewListener listener,final Callback<MeetViewController> callback) throws Exception
    {
        postServerLog("MxSessionCoreImpl", "startScreenShare mSessionValid=" + sessionValid);
        MeetSessionManager.checkMainThread();
        if (null == callback || null == listener)
        {
            throw new Exception("Callback and listen can not be null while start component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Start screen share failed because of invalid session");
            return;
        }

        if (null != screenShareProvider) {
            callback.onFailed(MeetErrorImpl.create(514));
            return;
        }

        postServerLog(TAG, "startScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context,sdk,liveSession);
        components.add(screenShareProvider);
        screenShareProvider.setReleaseListener(new ShareController.ShareCallback()
        {
            @Override
            public void onDone()
            {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();
        screenShareProvider.startScreenShare(listener,new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                // The same provider instance is handed back as the caller's MeetViewController.
                // getScreenShareProvider and getMonitorBitmap reach it through the field until it
                // is reset.
                callback.onCompleted(screenShareProvider);
                postServerLog(TAG,"Start screen share successfully");
                Log.i(TAG, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(MeetError error)
            {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG,
                    "Failed to start screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG,
                        "Failed to start screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Works like startScreenShare, with the same checks, listener and init order. The only
     * difference is that the last call on the provider is joinScreenShare instead of
     * startScreenShare.
     */
    public void joinScreenShare(MeetViewController.MeetViewListener listener,final Callback<MeetViewController> callback) throws Exception
    {
        postServerLog("MxSessionCoreImpl", "joinScreenShare mSessionValid=" + sessionValid);
        MeetSessionManager.checkMainThread();
        if (null == callback || null == listener)
        {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Join screen share failed because of invalid session");
            return;
        }

        if (null != screenShareProvider) {
            callback.onFailed(MeetErrorImpl.create(514));
            return;
        }

        postServerLog(TAG, "joinScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context,sdk,liveSession);
        components.add(screenShareProvider);
        screenShareProvider.setReleaseListener(new ShareController.ShareCallback()
        {
            @Override
            public void onDone()
            {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();
        screenShareProvider.joinScreenShare(listener,new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                callback.onCompleted(screenShareProvider);
                postServerLog(TAG,"Join screen share successfully");
                Log.i(TAG, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(MeetError error)
            {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG,
                    "Failed to join screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG,
                    "Failed to join screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * The listener is logged before the null check, so a null listener shows up in the log just
     * before the exception. Uses 769 when a file presenting provider exists. initPageSharing runs
     * before joinShare.
     */
    public void joinFilePresenting(ChatPanel.ChatPanelListener listener,final Callback<ChatPanel> callback) throws Exception
    {
        postServerLog("MxSessionCoreImpl","joinFilePresenting mSessionValid=" + sessionValid);
        MeetSessionManager.checkMainThread();
        Log.i(TAG,"joinFilePresenting listener=" + listener);
        if (null == callback || null == listener)
        {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(MeetErrorImpl.create(259));
            Log.e(TAG, "Join file presenting failed because of invalid session");
            return;
        }

        if (filePresentingProvider != null) {
            callback.onFailed(MeetErrorImpl.create(769));
            return;
        }

        filePresentingProvider = new FilePresentingProviderImpl(context, sdk, liveSession);
        components.add(filePresentingProvider);
        // Resets the provider when presenting stops. While the provider exists, onPresenterChanged
        // also asks it to refresh its sharing fragment.
        filePresentingProvider.setPresentingListener(new MeetController.VoidCallback(){
            @Override
            public void onStopped()
            {
                Log.w(TAG, "onFilePresentingStopped");
                resetFilePresentingProvider();
            }
        });
        filePresentingProvider.initPageSharing();
        filePresentingProvider.joinShare(listener, new Callback<Void>()
        {
            @Override
            public void onCompleted(Void response)
            {
                callback.onCompleted(filePresentingProvider);
                Log.i(TAG,"JoinFilePresenting successfully");
                postServerLog(TAG,"JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(MeetError error)
            {
                resetFilePresentingProvider();
                callback.onFailed(error);
                postServerLog(TAG,
                    "Failed to join File presenting and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG,
                    "Failed to join File presenting and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Checks run in this order: main thread (code 5), sessionValid (259), then a non-empty list
     * (code 2). A null callback is allowed at every step. One MUTE request then carries the item
     * id of every listed member.
     */
    public void mutePeers(List<MeetMember> participantList,final Callback<Void> callback)
    {
        if (rejectIfNotMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Mute peers failed because of invalid session");
            return;
        }

        if (null == participantList || participantList.size() == 0) {
            Log.e(TAG, "Mute peers failed because of participant list is empty");
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(2));
            }
            return;
        }

        JsonRequest request = new JsonRequest("MUTE");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        List<String> liIds = new ArrayList<String>();
        for (MeetMember pm : participantList) {
            // Each member must really be a Roster, or this cast throws ClassCastException before
            // anything is sent. Example: members with item ids a and b give roster_ids [a, b].
            liIds.add(((Roster) pm).getItemId());
        }
        request.putData("roster_ids", liIds);

        // The response handler acts in only two cases. Success completes the callback with null. A
        // completed but unsuccessful response fails it with the server's code and description.
        // Responses that are neither are ignored.
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse resp, String type)
            {
                if (resp.isSuccess()) {
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                    else
                    {
                        Log.i(TAG, "Mute peers successfully");
                    }
                }
                else if (resp.isCompleted())

                {
                    if (null != callback)
                    {
                        callback.onFailed(MeetErrorImpl.create(resp.getErrorCode(),resp.getErrorDescription()));
                    }
                    else
                    {
                        Log.e(TAG,
                                "Failed to mute peers and error code is" + resp.getErrorCode() + ", error message is " + resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Mirrors mutePeers, sending UNMUTE with the same guard order, error codes, Roster cast and
     * response handling.
     */
    public void unmutePeers(List<MeetMember> participantList,final Callback<Void> callback) {
        if (rejectIfNotMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "unmute peers failed because of invalid session");
            return;
        }

        if (null == participantList || participantList.size() == 0) {
            Log.e(TAG, "Unmute peers failed because of invalid participant list");
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(2));
            }
            return;
        }

        JsonRequest request = new JsonRequest("UNMUTE");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        List<String> liIds = new ArrayList<String>();
        for (MeetMember pm : participantList) {
            liIds.add(((Roster) pm).getItemId());
        }
        request.putData("roster_ids", liIds);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse resp, String type)
            {
                if (resp.isSuccess())
                {
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                    else
                    {
                        Log.i(TAG, "unmutePeers successfully");
                    }
                }
                else if (resp.isCompleted())
                {
                    if (null != callback)
                    {
                        callback.onFailed(MeetErrorImpl.create(resp.getErrorCode(),resp.getErrorDescription()));
                    }
                    else
                    {
                        Log.e(TAG,
                                 "Failed to unmute peers and error code is " + resp.getErrorCode() + ", error message is " + resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Like mutePeers, but MUTE_ALL carries only the binder id. There is no list to check, so only
     * the thread and session checks can fail it early.
     */
    public void muteAll(final Callback<Void> callback) {
        if (rejectIfNotMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }

        Log.i(TAG, "muteOthers()");
        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Mute all failed because of invalid session");
            return;
        }

        JsonRequest request = new JsonRequest("MUTE_ALL");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse resp, String type)
            {
                if (resp.isSuccess())
                {
                    Log.i(TAG,"muteOthers muteAllPeers successfully!");
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                    else
                    {
                        Log.i(TAG, "Mute all peers successfully");
                    }
                }
                else if (resp.isCompleted())
                {
                    Log.e(TAG, "onResponse, fail to muteAllPeers...");
                    if (null != callback)
                    {
                        callback.onFailed(MeetErrorImpl.create(resp.getErrorCode(),resp.getErrorDescription()));
                    }
                    else
                    {
                        Log.e(TAG, "Failed to mute all peers and error code is " + resp.getErrorCode() + ", error message is " + resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * rejectIfNotMainThread only accepts a Callback<Void>, so this method checks the thread
     * itself, using the same code 5.
     */
    public void startRecording(final Callback<String> callback) {
        postServerLog("MxSessionCoreImpl", "startRecording mSessionValid=" + sessionValid);
        if (!MeetSessionManager.isMainThread()) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(5));
            }
            Log.e(TAG, "startRecording failed not in main thread");
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Start recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "startRecording callback=" + callback);
        // The current recording state is read from liveSession.getRecordingStatus and mapped
        // through RecordingStatus.fromCode. getRecordingState and getRecordingStatus read it the
        // same way.
        RecordingStatus status = RecordingStatus.fromCode(liveSession.getRecordingStatus());
        // When a callback is given and recording is in any state other than STOPPED, the call
        // fails with 1793 and no request is sent.
        if (status != RecordingStatus.STOPPED && callback != null) {
            callback.onFailed(MeetErrorImpl.create(1793));
            return;
        }

        // This is two steps. First the state change request. Then, only after it succeeds,
        // fetchRecordingUrl. If the URL fetch fails, the caller gets 1794 with the fetch message
        // even though recording has already started on the server.
        setRecordingState(RecordingStatus.STARTED, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Start recording successfully!");
                liveSession.fetchRecordingUrl(new AsyncCallbacks.Callback<String>()
                {
                    @Override
                    public void onCompleted(String url)
                    {
                        Log.i(TAG,"Get recording url successfully and url is "+url);
                        if (callback != null) {
                            callback.onCompleted(url);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg)
                    {
                        Log.e(TAG, "Fail to get the recording url and error code is "+errCode+", error message is " +
                            errMsg);
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(1794, errMsg));
                        }
                    }
                });
            }

            // Errors here come from setRecordingState, which always wraps a server failure as
            // 1795.
            @Override
            public void onFailed(MeetError error)
            {
                Log.e(TAG, "Fail to start recording and error code is " + error.getCode() + ", error message is " +
                        error.getMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Does not check the current recording state. The PAUSED code is sent whatever the state, and
     * the server's answer decides success.
     */
    public void pauseRecording(final Callback<Void> callback)
    {
        postServerLog("MxSessionCoreImpl", "pauseRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Pause recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "pauseRecording callback=" + callback);
        setRecordingState(RecordingStatus.PAUSED, callback);
    }

    /**
     * Sends RESUMED without checking the current state. Later reads of the state report RESUMED as
     * SessionState.Started, through toRecordingStatus.
     */
    public void resumeRecording(final Callback<Void> callback)
    {
        postServerLog("MxSessionCoreImpl", "resumeRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Resume recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(RecordingStatus.RESUMED, callback);
    }

    /**
     * Sends STOPPED without checking the current state. Once it succeeds, startRecording's 1793
     * check allows a new start.
     */
    public void stopRecording(final Callback<Void> callback)
    {
        postServerLog("MxSessionCoreImpl", "stopRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Stop recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(RecordingStatus.STOPPED, callback);
    }

    /**
     * Sends SET_RECORDING_STATE with recState's numeric code under the state key. A server failure
     * always reaches the callback as 1795 with the server's description. The server's own error
     * code is only logged.
     */
    private void setRecordingState(RecordingStatus recState, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("state", Integer.valueOf(recState.getCode()));
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String type) {
                if (resp.isSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (resp.isCompleted()) {
                    postServerLog("MxSessionCoreImpl", "setRecordingState failed with response=" + resp);
                    Log.e(TAG, "Failed to set recording status and error code is " + resp.getErrorCode() + ", error " +
                        "message is " + resp.getErrorDescription());
                    if (null != callback) {
                        callback.onFailed(MeetErrorImpl.create(1795,
                                resp.getErrorDescription()));
                    } else {
                        Log.e(TAG, "setRecordingState failed. response=" + resp);
                    }
                }
            }
        });
    }

    /**
     * Each existing provider is told to quit, leave or stop with a null callback, and its field is
     * then set to null. Its cleanup or release is not called here. components is cleared at once.
     * If a provider's stop listener fires after this returns, the matching reset helper finds its
     * field null and does nothing.
     */
    private void resetAllProviders()
    {
        if (null != chatComponent) {
            chatComponent.quitChat(null);
            chatComponent = null;
        }

        if (null != audioProvider) {
            audioProvider.leave(null);
            audioProvider = null;
        }

        if (null != videoProvider) {
            videoProvider.leave(null);
            videoProvider = null;
        }

        if (null != screenShareProvider) {
            screenShareProvider.stop(null);
            screenShareProvider = null;
        }
        if (null != filePresentingProvider) {
            filePresentingProvider.stop(null);
            filePresentingProvider = null;
        }

        components.clear();
        chatComponent = null;
        audioProvider = null;
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
    }

    /**
     * Checks the main thread (5) and then sessionValid (259). Providers are reset before the leave
     * request, so no media provider stays registered while it is pending. leaving is set to true
     * just before leaveMeet, so onEnded is not passed on a second time.
     */
    public void leave(final Callback<Void> callback) {
        if (rejectIfNotMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog("MxSessionCoreImpl", "quitSession mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Quit session failed because of invalid session");
            return;
        }

        Log.w(TAG, "quitSession callback=" + callback);
        resetAllProviders();

        if (liveSession != null) {
            postServerLog(TAG,"quitSession callback=" + callback);
            leaving = true;
            liveSession.leaveMeet(new AsyncCallbacks.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    // On success sessionListener hears onSessionEnded here, because onEnded skips
                    // its listeners while leaving is true.
                    if (null != sessionListener)
                    {
                        sessionListener.onSessionEnded();
                    }
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onSessionLeaveFailed, code="+errorCode+" message="+
                            errorMessage);
                    // leaving goes back to false so that a later server-side end reaches the
                    // onEnded listeners. The GhostSession is built with false, where endSession
                    // passes true, and records the current time and session id.
                    leaving = false;
                    if (null != sessionListener)
                    {
                        GhostSession gs = new GhostSession(false, System.currentTimeMillis(),
                            liveSession.getSessionId());
                        sessionListener.onSessionEndFailed(gs,errorCode,errorMessage);
                    }
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                }
            });
        } else {
            // With no model, the session is treated as already gone: sessionListener and the
            // callback complete at once and nothing is sent.
            if (null != sessionListener)
            {
                sessionListener.onSessionEnded();
            }
            if (null != callback)
            {
                callback.onCompleted(null);
            }
            Log.w(TAG, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    /**
     * Unlike leave, this does not reset the providers before ending the session.
     */
    public void end(final Callback<Void> callback) {
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog("MxSessionCoreImpl", "forceEndSession mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            if (null != callback)
            {
                callback.onFailed(MeetErrorImpl.create(259));
            }
            Log.e(TAG, "Force end session failed because of invalid session");
            return;
        }

        Log.i(TAG, "forceEndSession start");
        // Providers keep their fields and stay in components while the end request runs.
        endSession(callback);
    }

    /**
     * Ends the session through liveSession.endMeet. A failure reaches the callback as
     * onFailed, which differs from leave.
     */
    private void endSession(final Callback<Void> callback)
    {
        if (liveSession != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            // Set just before endMeet for the same reason as in leave: the onEnded that follows
            // must not be passed on twice.
            leaving = true;
            liveSession.endMeet(new AsyncCallbacks.Callback<Boolean>()
            {
                @Override
                public void onCompleted(Boolean result) {
                    if (null != sessionListener)
                    {
                        sessionListener.onSessionEnded();
                    }
                    if (null != callback)
                    {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onSessionLeaveFailed, code="+errorCode+" message="+
                            errorMessage);
                    // Cleared so a later onEnded is passed on. The GhostSession here is built with
                    // true and the current session id.
                    leaving = false;
                    if (null != sessionListener)
                    {
                        GhostSession gs = new GhostSession(true, System.currentTimeMillis(),
                                liveSession.getSessionId());
                        sessionListener.onSessionEndFailed(gs,errorCode,errorMessage);
                    }
                    if (null != callback)
                    {
                        callback.onFailed(MeetErrorImpl.create(errorCode,errorMessage));
                    }
                }
            });
        } else {
            if (null != sessionListener)
            {
                sessionListener.onSessionEnded();
            }
            if (null != callback)
            {
                callback.onCompleted(null);
            }
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    public void setSessionListener(SessionEndListener listener) {
        sessionListener = listener;
    }

    public void setPresenterListener(MeetSessionLifecycleListener listener) {
        presenterListener = listener;
    }

    public void setMeetInfoListener(SessionEventListener listener) {
        meetInfoListener = listener;
    }

    /**
     * An invalid session returns a new empty string, but a valid session with no model returns
     * null, so callers must handle both results.
     */
    public String getSessionId() {
        String strSessionId = null;
        if (sessionValid == false) {
            strSessionId = new String();
            Log.e(TAG, "Get Session Id failed because of invalid session");
            return strSessionId;
        }

        if (liveSession != null) {
            strSessionId = liveSession.getSessionId();
        }

        return strSessionId;
    }

    /**
     * Off the main thread it returns null and only logs, because there is no callback to fail. An
     * invalid session returns a new empty list. A valid session returns the model's roster list,
     * or null when there is no model.
     */
    public List<MeetMember> getParticipants() {
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", null)) {
            return null;
        }

        if (sessionValid == false) {
            Log.e(TAG, "Get participants failed because of invalid session");
            List<MeetMember> lstParticipant = new ArrayList<MeetMember>();
            return lstParticipant;
        }

        if (liveSession != null) {
            return liveSession.getRosters();
        }

        return null;
    }

    /**
     * Returns null both when the session is invalid and when there is no model. There is no thread
     * check.
     */
    public MeetMember getMyself() {
        if (sessionValid == false) {
            Log.e(TAG, "Get myself failed because of invalid session");
            return null;
        }

        if (liveSession != null) {
            return liveSession.getMyRoster();
        }

        return null;
    }

    /**
     * The answer comes from liveSession flags, one per MediaType, not from this object's provider
     * fields. onResult uses the fields instead. With no liveSession the result is
     * false.
     */
    public boolean isMediaActive(MediaType type) {
        if (sessionValid == false) {
            Log.e(TAG, "Get component status because of invalid session");
            return false;
        }

        boolean isStarted = false;
        if (liveSession != null) {
            switch (type) {
                case Audio:
                    isStarted = liveSession.hasAudio();
                    break;
                case Video:
                    isStarted = liveSession.hasVideo();
                    break;
                case ScreenShare:
                    isStarted = liveSession.isSharingPage();
                    break;
                case FilePresenting:
                    isStarted = liveSession.isSharingFile();
                    break;
                case Chat:
                    isStarted = liveSession.hasChatMessages();
                    break;
            }

            postServerLog("MxSessionCoreImpl", "isComponentStarted type=" + type + "\uff0c isStarted=" + isStarted);
            return isStarted;
        }

        return false;
    }

    /**
     * Reads the model's raw status and maps it through toRecordingStatus. Returns None for an
     * invalid session, a missing model or a stopped recording.
     */
    public SessionState getRecordingState() {
        if (sessionValid == false) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return SessionState.None;
        }

        if (liveSession == null) {
            return SessionState.None;
        }
        int state = liveSession.getRecordingStatus();
        return toRecordingStatus(state);
    }

    /**
     * Returns the finer RecordingStatus, where getRecordingState returns SessionState. STOPPED is
     * also the result when the session is invalid or there is no model.
     */
    public RecordingStatus getRecordingStatus()
    {
        if (sessionValid == false) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return RecordingStatus.STOPPED;
        }

        return liveSession == null ? RecordingStatus.STOPPED : RecordingStatus.fromCode(liveSession.getRecordingStatus());
    }
    
    /**
     * Reads the binder's telephone_numbers string through the SDK and pairs two parallel JSON
     * arrays by index: sessionName gets the number and sessionUrl the entry at the same index of
     * the second array. Example: [["n1","n2"],["l1","l2"]] gives two entries, (n1,l1) and (n2,l2).
     * An empty string, fewer than two arrays, or arrays of unequal length give an empty list.
     */
    public List<MeetSdk.SessionInfo> getDialInNumbers()
    {
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            Log.e(TAG, "Get phone number info failed because of invalid session");
            List<MeetSdk.SessionInfo> lstNumbersInfo = new ArrayList<MeetSdk.SessionInfo>();
            return lstNumbersInfo;
        }

        // Built before parsing, so a JSONException in the middle of the loop still returns the
        // entries added before it.
        List<MeetSdk.SessionInfo> lstNumbersInfo = new ArrayList<MeetSdk.SessionInfo>();

        if (null == liveSession) {
            Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return lstNumbersInfo;
        }
        String jsonStringPhoneNumbers = sdk.getString(liveSession.getBinderId(),null,"telephone_numbers");
        Log.i(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        if (jsonStringPhoneNumbers.length() > 0)
        {
            try
            {
                // first array holds the numbers, second the matching locations
                JSONArray numbersInfo = new JSONArray(jsonStringPhoneNumbers);
                if (numbersInfo.length() > 1)
                {
                    JSONArray phoneNumbers = (JSONArray) numbersInfo.get(0);
                    JSONArray countries = (JSONArray) numbersInfo.get(1);
                    if (phoneNumbers.length() == countries.length())
                    {
                        int index = 0;
                        for (index = 0; index < phoneNumbers.length(); index++)
                        {
                            MeetSdk.SessionInfo numberInfo = new MeetSdk.SessionInfo();
                            numberInfo.sessionName = phoneNumbers.getString(index);
                            numberInfo.sessionUrl = countries.getString(index);
                            lstNumbersInfo.add(numberInfo);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return lstNumbersInfo;
    }

    /**
     * Null unless a screen share was started or joined and has not been reset since.
     */
    public ScreenShareProviderImpl getScreenShareProvider() {
        Log.i(TAG,"getScreenShareProvider mSShareProvider="+screenShareProvider);
        return screenShareProvider;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Decides from the model's page list. Example: no pages gives false. One page gives true only
     * if it is not a sketch page. Two or more pages give true. The single page must be a Page2 for
     * the cast.
     */
    public boolean hasFilesToSave() {
        if (liveSession != null) {
            if (1 == liveSession.getPageEntities().size()) {
                return !((Page2)liveSession.getPageEntities().get(0)).isSketchPage();
            } else {
                return liveSession.getPageEntities().size() > 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the model's page entity list as given, or null after cleanup.
     */
    public List<EntityBase> getAllPages() {
        return liveSession != null ? liveSession.getPageEntities() : null;
    }

    /**
     * Passes through to the model, returning null after cleanup. getUserBinder below works the
     * same way.
     */
    public Binder2 getBinderObject()
    {
        return liveSession != null ? liveSession.getBinder() : null;
    }

    public Userboard getUserBinder()
    {
        return liveSession != null ? liveSession.getUserBoard() : null;
    }

    /**
     * Passes the elapsed seconds unchanged to onSessionDurationUpdated.
     */
    @Override
    public void onElapsedTime(long timeInSeconds) {
        postServerLog(TAG,"onSessionTimeElapsed timeInSeconds="+timeInSeconds);
        if (null != meetInfoListener)
        {
            meetInfoListener.onSessionDurationUpdated(this,timeInSeconds);
        }
    }

    /**
     * Forwards to onSessionUpToDate at most once after initSdk. meetInfoUpdated stays true until
     * the next initSdk.
     */
    @Override
    public void onConnected() {
        // The log reports whether this connect will be passed on, using the meetInfoUpdated flag
        // checked just below.
        postServerLog(TAG,"onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        if (null != meetInfoListener && !meetInfoUpdated)
        {
            meetInfoListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    /**
     * Called by the model when the session ends. It is passed to eventsListener and
     * sessionListener only while leaving is false, which means this object did not start a leave
     * or end. A leave or end started here reports through its own completion instead. Providers
     * are not reset here.
     */
    @Override
    public void onEnded() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        if (!leaving) {
            if (null != eventsListener)
            {
                eventsListener.onSessionEnded(this);
            }
            if (null != sessionListener)
            {
                sessionListener.onSessionEnded();
            }
        }
    }

    /**
     * Only meetInfoListener hears about expiry. eventsListener, sessionListener and the providers
     * are not told.
     */
    @Override
    public void onExpired() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (null != meetInfoListener)
        {
            meetInfoListener.onSessionExpired(this);
        }
    }

    /**
     * Forwards to onSessionStartReconnecting, then calls onSessionReconnecting on every registered provider. The
     * loop walks the components list directly, so a provider must not trigger its own reset* from
     * inside onSessionReconnecting. An ArrayList changed during a for-each loop throws
     * ConcurrentModificationException.
     */
    @Override
    public void onDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (null != eventsListener)
            eventsListener.onSessionStartReconnecting(this);

        // Notify components that meet status is changed!
        for (SessionCallback comp : components) {
            comp.onSessionReconnecting();
        }
    }

    /**
     * Forwards to onSessionReconnected, then calls onSessionReconnected on every registered provider. The rule
     * about removing components during the loop applies here too.
     */
    @Override
    public void onReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (null != eventsListener)
            eventsListener.onSessionReconnected(this);

        // Notify components that meet status is changed!
        for (SessionCallback comp : components) {
            comp.onSessionReconnected();
        }
    }

    /**
     * Sends onSessionReconnectFailed to eventsListener, then onSessionReconnectFailed to each component, and finally
     * onSessionEnded to sessionListener. Unlike onEnded, this runs whatever the value of
     * leaving.
     */
    @Override
    public void onTimeout() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (null != eventsListener)
            eventsListener.onSessionReconnectFailed(this);

        for (SessionCallback comp : components) {
            comp.onSessionReconnectFailed();
        }
        if (sessionListener != null) {
            sessionListener.onSessionEnded();
        }
    }

    /**
     * Converts the raw code through toRecordingStatus before passing it on, so STARTED and RESUMED
     * both reach eventsListener as Started.
     */
    @Override
    public void onRecordingStatus(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (null != eventsListener) {
            eventsListener.onRecordingStateChanged(this, toRecordingStatus(state));
        }
    }

    /**
     * Compares fromCode of the raw state with each RecordingStatus in turn. Example: a state that
     * fromCode maps to PAUSED becomes Paused, STARTED or RESUMED become Started, and STOPPED or
     * any result matching none of the four becomes None.
     */
    private SessionState toRecordingStatus(int state)
    {
        if (RecordingStatus.fromCode(state) == RecordingStatus.STOPPED) {
            return MeetSdk.SessionState.None;
        } else if (RecordingStatus.fromCode(state) == RecordingStatus.RESUMED
                || RecordingStatus.fromCode(state) == RecordingStatus.STARTED) {
            return MeetSdk.SessionState.Started;
        } else if (RecordingStatus.fromCode(state) == RecordingStatus.PAUSED) {
            return MeetSdk.SessionState.Paused;
        }
        return MeetSdk.SessionState.None;
    }

    /**
     * Calls presenterListener.onPresenterChanged, then refreshes the sharing fragment if file
     * presenting is joined.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (null != presenterListener)
            presenterListener.onPresenterChanged();

        if (null != filePresentingProvider) {
            filePresentingProvider.refreshSharingFragment();
        }
    }

    /**
     * Calls presenterListener.onHostChanged and does nothing else.
     */
    @Override
    public void onHostChanged() {
        postServerLog(TAG,"onPresenterChanged ");
        if (null != presenterListener)
            presenterListener.onHostChanged();
    }

    /**
     * Goes through the reset helpers in this order: video, chat, audio, screen share, file
     * presenting. Each helper removes its provider from components and calls cleanup or release.
     * resetAllProviders, by contrast, stops providers without either call.
     */
    private void clearComponents() {
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    /**
     * Roster events go only to eventsListener, so they are dropped before joinSession sets it and
     * after cleanup clears it.
     */
    @Override
    public void onMemberAdded(MeetMember pm) {
        if (null != eventsListener)
            eventsListener.onRosterEnter(this, pm);
    }

    @Override
    public void onMemberRemoved(MeetMember pm) {
        if (null != eventsListener)
            eventsListener.onRosterLeave(this, pm);
    }

    @Override
    public void onMemberUpdated(MeetMember pm) {
        if (null != eventsListener)
            eventsListener.onRosterUpdate(this, pm);
    }

    public boolean isPresenter() {
        return liveSession == null ? false : liveSession.isPresenter();
    }

    /**
     * Answered by the model's hasStartedRoster. Without a model the result is false.
     */
    public boolean isVideoAllowed() {
        return liveSession == null ? false : liveSession.hasStartedRoster();
    }

    /**
     * Returns the negation of isPresenter, so with no liveSession the result is true.
     */
    public boolean isAttendee() {
        return !isPresenter();
    }

    /**
     * Reads the model's isFlexible flag. Without a model the result is false.
     */
    public boolean isLocked() {
        return liveSession == null ? false : liveSession.isFlexible();
    }

    public boolean isHost() {
        return liveSession == null ? false : liveSession.isHost();
    }

    /**
     * Returns the model's presenter roster cast to Roster, or null without a model.
     */
    public Roster getCurrentRoster() {
        return liveSession == null ? null : (Roster)liveSession.getPresenterRoster();
    }

    /**
     * Returns the session model itself, which is null after cleanup.
     */
    @Override
    public BinderModel getBinder() {
        return liveSession;
    }

    /**
     * Server logs go through liveSession.postServerLog. Without a liveSession, the message only
     * reaches the local error log.
     */
    public void postServerLog(String strFrom, String strLog) {
        if (liveSession != null) {
            liveSession.postServerLog(strFrom,strLog);
        } else {
            Log.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * The result and any error are dropped, so the caller is never told whether the host changed.
     * liveSession must be non-null, which means the call must come before cleanup.
     */
    public void setHost(MeetMember m) {
        postServerLog(TAG, "setHost participant=" + m);
        liveSession.setHostTo(m, new AsyncCallbacks.Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean result) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Like setHost: the outcome is not reported to the caller, and liveSession must still exist.
     */
    public void setPresenterTo(MeetMember m) {
        postServerLog(TAG, "setPresenterTo participant=" + m);
        liveSession.setPresenterTo(m, new AsyncCallbacks.Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean result) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * The callback completes on success and fails with the server's error. The error is logged
     * only when there is no callback.
     */
    public void reclaimHost(final Callback<Void> callback) {
        postServerLog(TAG, "reclaimHost ");
        // liveSession is used without a null check, so this must run before cleanup.
        liveSession.reclaimHost(new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callback) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMessage));
                } else {
                    Log.e(TAG, "reclaimHost onError code="+errorCode+" message="+errorMessage);
                }
            }
        });
    }

    /**
     * Passes the callback straight to matchRoster. With no model the callback is never called.
     */
    public void checkSameUser(Roster roster1, Roster roster2, AsyncCallbacks.Callback<Void> callback) {
        if (liveSession != null) {
            liveSession.matchRoster(roster1, roster2, callback);
        }
    }

    /**
     * With no model nothing is fetched and the StatusCallback is never called.
     */
    public void fetchMeetRecordingPublicViewUrl(StatusCallback cb) {
        if (liveSession != null) {
            liveSession.fetchMeetRecordingUrl(cb);
        }
    }

    public Page2 getSharingPage() {
        return liveSession == null ? null : liveSession.getSharingPage();
    }

    /**
     * With no model nothing is sent and the callback never fires. Otherwise success becomes
     * onCompleted(null) and failure becomes a MeetError built from the server's code and message.
     */
    public void invite(List<String> emails, List<String> userIds,
        List<String> uniqueIds, List<String> teamIds, Map<String,List<String>> orgIds,String message,
        final Callback<Void> callback)
    {
        if (null != liveSession)
        {
            liveSession.inviteToMeet(emails, userIds,uniqueIds,teamIds,orgIds,message,
                new AsyncCallbacks.Callback<Void>(){
                    @Override
                    public void onCompleted(Void response)
                    {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        if (null != callback)
                        {
                            callback.onFailed(MeetErrorImpl.create(errorCode, errorMessage));
                        }
                    }
                });
        }
    }

    /**
     * Does nothing when no audio provider exists, so repeated calls after the first return at
     * once. The provider leaves components before cleanup, so the reconnect loops stop reaching
     * it. The field is set to null last.
     */
    private void resetVoipProvider() {
        Log.w(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (null != audioProvider) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    /**
     * Same steps as the other reset helpers, but the chat provider is released with release
     * instead of cleanup.
     */
    private void resetChatProvider() {
        if (null != chatComponent) {
            components.remove(chatComponent);
            chatComponent.release();
            chatComponent = null;
        }
    }

    /**
     * Removes the video provider from components, cleans it up and sets the field to null. It does
     * nothing when no video provider exists.
     */
    private void resetVideoProvider() {
        Log.i(TAG,"resetVideoProvider mVideoProvider="+videoProvider);
        if (null != videoProvider) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    /**
     * Resets whichever screen share provider exists, whether it came from startScreenShare or
     * joinScreenShare, after which either method can create a new one.
     */
    private void resetScreenShareProvider() {
        Log.i(TAG,"resetScreenShareProvider mSShareProvider="+screenShareProvider);
        if (null != screenShareProvider) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    /**
     * After this, joinFilePresenting no longer fails with 769, and onPresenterChanged stops
     * refreshing the sharing fragment.
     */
    private void resetFilePresentingProvider() {
        Log.i(TAG,"resetFileShareProvider mFilePresentingProvider="+filePresentingProvider);
        if (null != filePresentingProvider) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * Asks the screen share provider for a captured bitmap, or returns null when no screen share
     * provider exists.
     */
    public Bitmap getMonitorBitmap() {
        return screenShareProvider != null ? screenShareProvider.captureBitmap() : null;
    }

    /**
     * The model reports a media type here. eventsListener gets onMediaTypeChanged only when this
     * object holds no provider of that type. Example: an Audio result while audioProvider exists
     * is not passed on, but the same result after resetVoipProvider is.
     */
    @Override
    public void onResult(MediaType type) {
        boolean needNotify = false;
        switch (type) {
            case Audio: {
                if (null == audioProvider) needNotify = true;
                break;
            }
            case Video: {
                if (null == videoProvider) needNotify = true;
                break;
            }
            case ScreenShare: {
                if (null == screenShareProvider) needNotify = true;
                break;
            }
            case FilePresenting: {
                if (null == filePresentingProvider) needNotify = true;
                break;
            }
            case Chat: {
                if (null == chatComponent) needNotify = true;
                break;
            }
        }
        if (null != eventsListener && needNotify) {
            eventsListener.onMediaTypeChanged(this, type);
        }
    }

    /**
     * Returns true when the caller must stop. In that case it fails the callback with code 5 if
     * one was given and logs the message passed in.
     */
    private boolean rejectIfNotMainThread(String log, Callback<Void> callback) {
        if (!MeetSessionManager.isMainThread()) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.create(5));
            }
            Log.e(TAG, log);
            return true;
        }
        return false;
    }

    /**
     * Always posts to the server log first, then writes to the local log by level: 500 as debug,
     * 400 as info, 300 as warn and 200 as error. Any other level reaches only the server log.
     */
    private void logAtLevel(int level,String log)
    {
        postServerLog(TAG, log);
        switch (level)
        {
            case 400:
                Log.i(TAG, log);
                break;
            case 300:
                Log.w(TAG, log);
                break;
            case 200:
                Log.e(TAG, log);
                break;
            case 500:
                Log.d(TAG, log);
                break;
        }
    }
}
