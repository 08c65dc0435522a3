/*
 * Connects the native audio/video engine to the meeting SDK's video API for one binder.
 * `initialize` subscribes to binder board events, and `joinVideo` stores the caller's roster
 * listener and one-shot callback before running `doJoinVideo`. If the binder has no video
 * conference address yet, `doJoinVideo` waits for a video-started event; otherwise it creates the
 * engine singleton, fills the config from binder values and joins. The engine then reports back
 * through the `IAVProviderSink` methods, which keep the `tracks` map (keyed by roster user ID),
 * the camera controller's local track and the `joined` flag current, and notify the listener.
 * `leave` and `cleanup` tear everything down in a fixed order and tell the server.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.proxy.ErrorMapper;
import com.belrazo.meetsdk.proxy.ProxyConfig;
import com.belrazo.meetsdk.session.SessionCallback;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements three roles at once: session callback (its reconnect hooks do nothing), the public
 * track handle and the sink for native engine events.
 */
public class VideoProvider implements SessionCallback, VideoTrackHandle, IAVProviderSink {
    private static final String TAG = VideoProvider.class.getSimpleName();

    /**
     * Subscribes to binder events whose video-started event runs a pending join retry;
     * `cleanupVideo` cleans it up and nulls it, so later video-started events are no longer seen.
     */
    private BoardEventSubscriber videoConfController;

    private IAVProvider avProvider;
    /**
     * One config object is reused across joins; `fillVideoConfConfig` overwrites its
     * binder-derived fields before each `joinVideo`, and `quality` is only logged, never set here.
     */
    private IMXAVConfig.MXAVVideoConfConfig videoConfConfig = new IMXAVConfig.MXAVVideoConfConfig();
    /**
     * Set true only by the Joined status notification and false only in `cleanupVideo`.
     */
    private boolean joined = false;
    /**
     * One-shot: every path that reports to it nulls it, so success or failure reaches the caller
     * at most once; while it is set, any engine error goes to it instead of the normal error
     * routing.
     */
    private Callback<Void> joinCallback;
    private VideoTrackCallback leaveListener;
    private MeetRoster.RosterListener listener;

    private BelrazoSdk binderSdk;

    private Context context;
    private LocalVideoController cameraCapture;
    private BinderModel liveModel;

    /**
     * Holds the remote tracks and the local track, the latter under my own user ID; engine
     * callbacks and `getStreams` read it, so a concurrent map is used.
     */
    private ConcurrentHashMap<String, VideoStream> tracks;
    private VideoTrackImpl spotlightTrack;

    /**
     * At most one deferred join is stored; `doJoinVideo` only creates one when none exists.
     */
    private VideoProvider.JoinRetry joinRetry;

    public VideoProvider(Context context) {
        super();
        this.context = context;
    }

    /**
     * Must run before `joinVideo`, because `doJoinVideo` reads `binderSdk` and `liveModel` and
     * every callback uses `tracks`.
     */
    public void initialize(BelrazoSdk sdk, BinderModel model) {
        binderSdk = sdk;
        liveModel = model;
        cameraCapture = new LocalVideoController(this);
        tracks = new ConcurrentHashMap<>();

        videoConfController = new BoardEventSubscriber(binderSdk, liveModel.getBinderId());
        videoConfController.setVideoListener(new BoardEventSubscriber.VideoListener() {
            @Override
            public void onVideoStarted() {
                if (joinRetry != null) {
                    // Cleared before running, so a later video-started event does not join a second
                    // time.
                    VideoProvider.JoinRetry retry = joinRetry;
                    joinRetry = null;
                    retry.retryJoin();
                }
            }
        });
        videoConfController.subscribeEvents();
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //
    // //////////////////////////////////////////////////////////////////////
    private interface JoinRetry {
        void retryJoin();
    }

    /**
     * Four steps in order: wait for server info, create the engine once, fill the config, join;
     * the outcome arrives later through `onAVStatusNotification` or `onAVStatusErrorNotification`.
     */
    private void doJoinVideo() {

        // Returns without touching `joinCallback`, so the caller's callback stays pending until
        // the retry runs and gets a result.
        if(isServerInfoNotReady()) {
            // retried once the video conference info arrives
            if (joinRetry == null) {
                joinRetry = new JoinRetry() {
                    @Override
                    public void retryJoin() {
                        doJoinVideo();
                    }
                };
            }
            return;
        }

        // The engine exists only after a successful create, so a failed create leaves `avProvider`
        // null and a later `joinVideo` is not rejected as a duplicate.
        if (avProvider == null) {
            logToServer("joinVideoImp need initialize Video Module");
            try {
                // A false result from `createInst` fails the join with error code 261 and stops
                // before any config is read.
                if (!MXAVProvider.createInst(context, VideoProvider.this)) {
                    if (joinCallback != null) {
                        joinCallback.onFailed(MeetErrorImpl.create(261));
                        joinCallback = null;
                    }
                    return;
                }

                avProvider = MXAVProvider.getInst();

                avProvider.setOnServerLogListener(new OnServerLogListener() {
                    @Override
                    public void onOutputServerLog(int level, String log) {
                        logToServer(log);
                    }
                });

                avProvider.setNativeLogLevel(MXLogLevel.Info);

                avProvider.setOnNativeLogListener(new OnNativeLogListener() {
                    @Override
                    public void onOutputLocalLog(MXLogLevel mxLogLevel, String s) {
                        // Only Info, Warn and Error are mapped to the Android log; any other level
                        // is dropped.
                        switch (mxLogLevel) {
                            case Info:
                                Log.d("MXVideo_JNI", s);
                                break;
                            case Warn:
                                Log.w("MXVideo_JNI", s);
                                break;
                            case Error:
                                Log.e("MXVideo_JNI", s);
                                break;
                        }
                    }
                });

            } catch (Exception e) {
                // Reset so the half-set-up engine is not used, and so the next `joinVideo` passes
                // its already-joined check.
                avProvider = null;
                e.printStackTrace();

                if (joinCallback != null) {
                    joinCallback.onFailed(MeetErrorImpl.create(261));
                    joinCallback = null;
                }
                return;
            }
        }

        logToServer("joinVideoImp get configuration");

        fillVideoConfConfig();

        logToServer("joinVideoImp start joinVideo");

        // Stays null, meaning no proxy, unless a proxy is configured with a non-empty host; in
        // that case every field is copied from the global proxy settings.
        MXNetworkProxy proxy = null;
        if (ProxyConfig.getInstance().getProxy() != null &&
                !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().proxy)) {
            proxy = new MXNetworkProxy();
            proxy.proxy = ProxyConfig.getInstance().getProxy().proxy;
            proxy.port = ProxyConfig.getInstance().getProxy().port;
            proxy.authorization = ProxyConfig.getInstance().getProxy().authorization;
            proxy.name = ProxyConfig.getInstance().getProxy().name;
            proxy.pass = ProxyConfig.getInstance().getProxy().pass;
            proxy.httpEnabled = ProxyConfig.getInstance().getProxy().httpEnabled;
            proxy.httpsEnabled = ProxyConfig.getInstance().getProxy().httpsEnabled;
            proxy.socket5Enabled = ProxyConfig.getInstance().getProxy().socket5Enabled;
        }

        avProvider.joinVideo(videoConfConfig, proxy);
    }

    /**
     * For each entry, removes it first, unlinks the local track from the camera controller if it
     * is my own, tells the listener, then cleans the track up, so the listener still sees the
     * participant.
     */
    private void releaseTracks() {
        Set<String> mapKeys = tracks.keySet();
        for (String rosterID : mapKeys) {
            VideoTrackImpl track = (VideoTrackImpl) tracks.get(rosterID);
            tracks.remove(rosterID);
            if (track == null) {
                continue;
            }
            // My own member's track is the local camera track. The camera controller drops both
            // the track and its callback so neither outlives the released track.
            if (track.getRoster().isMyself() && cameraCapture.getLocalTrack() != null) {
                cameraCapture.setLocalTrack((VideoStream) null);
                cameraCapture.setCallback((Callback) null);
            }
            if (listener != null) {
                listener.onStreamRemoved(this, track);
            }
            track.cleanup();
        }
        // The iterator over a `ConcurrentHashMap` may miss entries put during the loop; this drops
        // any such entry without a removal notice.
        tracks.clear();
    }

    /**
     * The order matters: `releaseTracks` runs while `avProvider` is still set, so each track's
     * `cleanup` can still unrequest its views; `notifyVideoLeft` runs before `liveModel` and
     * `binderSdk` are nulled, because it reads both.
     */
    private void cleanupVideo() {
        logToServer("leaveVideoImp");
        // Cleared first, so getCameraController and getStreams return nothing during and after
        // teardown.
        joined = false;

        if (videoConfController != null) {
            videoConfController.cleanup();
            videoConfController = null;
        }

        releaseTracks();

        if (cameraCapture != null) {
            cameraCapture = null;
        }

        if (spotlightTrack != null) {
            spotlightTrack = null;
        }

        // Only a provider that really created the engine leaves the video, releases the singleton
        // and sends LEAVE_VIDEO.
        if (avProvider != null) {
            notifyVideoLeft();
            avProvider.leaveVideo();
            MXAVProvider.releaseInst();
            avProvider = null;
        }

        liveModel = null;
        binderSdk = null;
    }

    /**
     * Sends LEAVE_VIDEO for the binder with a fresh request ID; the response is only logged, so a
     * failure does not change local state.
     */
    private void notifyVideoLeft() {
        JsonRequest request = new JsonRequest("LEAVE_VIDEO");
        request.setObjectId(liveModel.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        if (binderSdk == null)
            return;

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A response that is neither successful nor completed, such as an intermediate
                // one, is ignored.
                if (response.isSuccess()) {
                    logToServer("notifyVideoLeftStatus successfully");
                    Log.i(TAG, "notifyVideoLeftStatus, notifyVideoLeftStatus successfully!");
                } else if (response.isCompleted()) {
                    logToServer("notifyVideoLeftStatus failed");
                    Log.e(TAG, "notifyVideoLeftStatus, fail to notifyVideoLeftStatus...");
                }
            }
        });
    }

    /**
     * Sends JOIN_VIDEO with the broadcast flag; it is called when the join completes and again
     * whenever my own broadcast state changes.
     */
    private void notifyVideoJoined(boolean isBroadcast) {
        logToServer("notifyVideoJoinedStatus broadcasted=" + isBroadcast);

        if (liveModel == null) {
            Log.w(TAG, "notifyVideoJoinedStatus, mLiveSessionModel == null!");
            return;
        }

        JsonRequest request = new JsonRequest("JOIN_VIDEO");
        request.setObjectId(liveModel.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("broadcast", isBroadcast);

        if (binderSdk == null)
            return;

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    Log.i(TAG, "notifyVideoJoinedStatus, notifyVideoJoinedStatus successfully!");
                } else if (response.isCompleted()) {
                    Log.e(TAG, "notifyVideoJoinedStatus, fail to notifyVideoJoinedStatus...");
                }
            }
        });
    }

    /**
     * Treats a null or empty `video_conf_address` as not ready; for example, "" returns true and
     * `doJoinVideo` defers.
     */
    private boolean isServerInfoNotReady() {
        boolean retVal = false;
        String serverAddress = "";

        serverAddress = binderSdk.getString(liveModel.getBinderId(), "", "video_conf_address");

        logToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(TAG, "serverInfoNotReady and serverAddress is " + serverAddress);

        if (TextUtils.isEmpty(serverAddress)) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Copies the meeting ID, server URL, address, token, ports and presenter flag from binder
     * values, plus my roster user ID; `isBroadcast` always starts false and later changes arrive
     * through `onAVVideoBroadcasted`.
     */
    private void fillVideoConfConfig() {
        videoConfConfig.meetId = binderSdk.getString(liveModel.getBinderId(), "", "video_conf_id");
        String video_conf_server_url = binderSdk.getString(liveModel.getBinderId(), "", "video_conf_server_url");
        logToServer("Video server url: " + video_conf_server_url);
        videoConfConfig.serverUrl = video_conf_server_url;
        videoConfConfig.serverAddr = binderSdk.getString(liveModel.getBinderId(), "", "video_conf_address");
        videoConfConfig.token = binderSdk.getString(liveModel.getBinderId(), "", "video_conf_token");

        videoConfConfig.rosterId = liveModel.getMyRoster().getUserId();
        // The cast keeps only the low 32 bits of the stored long.
        videoConfConfig.udpPort = (int) binderSdk.getLong(liveModel.getBinderId(), "", "video_udp_port");
        videoConfConfig.tcpPort = (int) binderSdk.getLong(liveModel.getBinderId(), "", "video_tcp_port");
        videoConfConfig.isBroadcast = false;
        videoConfConfig.isPresenter = binderSdk.getBoolean(liveModel.getBinderId(), "", "is_presenter");

        logToServer("queryVideoConfConfig meetID=" + videoConfConfig.meetId
                + " serverAddr=" + videoConfConfig.serverAddr
                + " quality=" + videoConfConfig.quality
                + " isBroadCast=" + videoConfConfig.isBroadcast
                + " isPresenter=" + videoConfConfig.isPresenter
                + " rosterId=" + videoConfConfig.rosterId);
    }

    /**
     * Unblocks the local track only when broadcasting starts and a local track exists, but always
     * reports JOIN_VIDEO with the new flag.
     */
    private void onSelfVideoBroadcasted(boolean isBroadcast, String rosterID) {
        logToServer("onAVSelfVideoBroadcasted broadcasted=" + isBroadcast);
        if (cameraCapture.getLocalTrack() != null && isBroadcast) {
            VideoTrackImpl videotrack = (VideoTrackImpl) cameraCapture.getLocalTrack();
            videotrack.setBlocked(false);
            if (listener != null) {
                Log.i(TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=" + false);
                listener.onStreamMuted(this, videotrack, false);
            }
        }
        notifyVideoJoined(isBroadcast);
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Private Peer Video methods
    //
    // ////////////////////////////////////////////////////////////////////////
    private void onPeerVideoBroadcasted(int broadcasted, String rosterId) {
        logToServer("onAVPeerVideoBroadcasted broadcasted=" + broadcasted + " rosterId=" + rosterId);
        if (liveModel == null) {
            Log.w(TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        if (broadcasted == 1) { // broadcasted, create the track and notify
            if (!tracks.containsKey(rosterId)) {
                VideoTrackImpl videoTrack = new VideoTrackImpl(VideoProvider.this);
                videoTrack.setTrackType(VideoStream.VideoSource.Remote);
                videoTrack.setParticipant(liveModel.getRosterById(rosterId));
                tracks.put(rosterId, videoTrack);
                if (listener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterId);
                    listener.onStreamAdded(VideoProvider.this, videoTrack);
                }
            }
        } else if (broadcasted == 0) { // not broadcasted, remove and delete it
            if (tracks.containsKey(rosterId)) {
                VideoTrackImpl videoTrack = (VideoTrackImpl) tracks.get(rosterId);
                tracks.remove(rosterId);
                if (listener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterId);
                    listener.onStreamRemoved(VideoProvider.this, videoTrack);
                }
                videoTrack.cleanup();
            }
        } else if (broadcasted == 2) { // reattach old views
            if (tracks.containsKey(rosterId)) {
                VideoTrackImpl videoTrack = (VideoTrackImpl) tracks.get(rosterId);
                videoTrack.reattachViews();
            }
        }
    }


    /**
     * Reconnect events are accepted but need no video handling here.
     */
    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnectFailed() {
    }

    @Override
    public void onSessionReconnected() {
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // Public interface methods
    //
    // //////////////////////////////////////////////////////////////////////
    @Override
    public CameraController getCameraController() {
        // Returns null until the Joined status arrives and after teardown.
        if (!joined) {
            Log.e(TAG, "Component invalid return null cameracapture!");
            return null;
        }
        return cameraCapture;
    }

    @Override
    public List<VideoStream> getStreams() {
        if (!joined) {
            Log.e(TAG, "Component invalid return empty track list!");
            return new ArrayList<>();
        }

        // Returns a copy, so the caller can iterate it while callbacks change `tracks`.
        return new ArrayList<>(tracks.values());
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // Callback methods
    //
    // //////////////////////////////////////////////////////////////////////
    @Override
    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean isBroadcast) {
        Log.i(TAG, "onAVStatusNotification, status=" + status);
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == status) {
            // This flag gates getCameraController, getStreams and leave.
            joined = true;
            if (joinCallback != null) {
                joinCallback.onCompleted(null);
                joinCallback = null;
            }

            notifyVideoJoined(isBroadcast);
        }
    }

    @Override
    public void onAVStatusErrorNotification(int errCode, int socketType) {
        Log.i(TAG, "onAVStatusErrorNotification, code=" + errCode + " codeType=" + socketType);
        MeetError meetError = ErrorMapper.mapError(MeetSdk.MediaType.Video, socketType, errCode);

        if (joinCallback != null) {
            joinCallback.onFailed(meetError);
            joinCallback = null;
        } else if (meetError.getCode() == 1283) {
            if (cameraCapture != null) {
                cameraCapture.onVideoError(errCode, socketType);
            }
        } else if (meetError.getCode() == 3) {
            if (leaveListener != null) {
                leaveListener.onVideoLeft(this);
            }
            if (listener != null) {
                listener.onError(this, meetError);
            }
        }
    }

    @Override
    public void onAVVideoBroadcasted(int broadcasted, final String rosterID) {
        Log.i(TAG, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);
        if (liveModel == null) {
            Log.w(TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        MeetMember participant = liveModel.getRosterById(rosterID);
        if (participant == null) {
            Log.w(TAG, "onAVVideoBroadcasted and participant = null");
        }

        if (participant == null) {
            if (!tracks.containsKey(rosterID)) {
                return;
            }
        }

        if (participant != null && participant.isMyself()) { // it is for local
            onSelfVideoBroadcasted((broadcasted != 0), rosterID);
        } else {
            onPeerVideoBroadcasted(broadcasted, rosterID);
        }
    }

    @Override
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        Log.i(TAG, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        if (!tracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrackImpl videoTrack = (VideoTrackImpl) tracks.get(rosterID);
        videoTrack.setBlocked(isBlocked);

        if (listener != null) {
            listener.onStreamMuted(this, videoTrack, isBlocked);
        }
    }

    @Override
    public void onAVVideoSizeChanged(int width, int height, String rosterID) {
        Log.i(TAG, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        if (!tracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrackImpl videoTrack = (VideoTrackImpl) tracks.get(rosterID);
        VideoStream.Resolution videoDimension = new VideoStream.Resolution();
        videoDimension.width = width;
        videoDimension.height = height;
        videoTrack.setVideoDimension(videoDimension);
        if (listener != null) {
            listener.onVideoDimensionChanged(this, videoTrack, videoDimension);
        }
    }

    @Override
    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        Log.i(TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        if (!tracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImpl videoTrack = (VideoTrackImpl) tracks.get(rosterID);
        if (listener != null) {
            listener.onStreamActivated(this, videoTrack);
        }
    }

    @Override
    public void onAVVideoSpotlightChanged(String rosterID) {
        Log.i(TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterID);

        VideoTrackImpl videoTrack = null;
        if (rosterID != null) {
            if (!tracks.containsKey(rosterID)) {
                Log.w(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            videoTrack = (VideoTrackImpl) tracks.get(rosterID);
        }

        spotlightTrack = videoTrack;
        if (listener != null) {
            listener.onSpotlightTrackChanged(this, videoTrack);
        }
    }

    @Override
    public void onAVVideoSelfVideoEnabled(boolean isEnabled) {
        Log.i(TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + isEnabled);
        if (liveModel == null) {
            Log.w(TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }

        MeetMember meet = liveModel.getMyRoster();
        if (isEnabled) {
            VideoTrackImpl track = (VideoTrackImpl) cameraCapture.getLocalTrack();
            if (track == null) {
                track = new VideoTrackImpl(this);
                track.setTrackType(VideoStream.VideoSource.Local);
                track.setParticipant(meet);
                if (tracks.containsKey(meet.getUserId())) {
                    tracks.remove(meet.getUserId());
                }
                tracks.put(meet.getUserId(), track);
            }

            cameraCapture.setLocalTrack(track);
            if (listener != null) {
                Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + meet.getUserId());
                listener.onStreamAdded(this, track);
            }

            track.setBlocked(true);
            if (listener != null) {
                Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + meet.getUserId());
                listener.onStreamMuted(VideoProvider.this, track, true);
            }
        } else {
            if (cameraCapture.getLocalTrack() == null) {
                Log.e(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }

            VideoTrackImpl track = (VideoTrackImpl) cameraCapture.getLocalTrack();

            cameraCapture.setLocalTrack((VideoStream) null);

            if (tracks.containsKey(meet.getUserId())) {
                tracks.remove(meet.getUserId());
                if (listener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + meet.getUserId());
                    listener.onStreamRemoved(VideoProvider.this, track);
                }
                track.cleanup();
            }
        }
    }

    public IAVProvider getAvProvider() {
        return avProvider;
    }

    public void cleanup() {
        Log.i(TAG, "cleanup");
        cleanupVideo();
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    // //////////////////////////////////////////////////////////////////////

    public void joinVideo(MeetRoster.RosterListener streamListener, Callback<Void> callback) {
        Log.w(TAG, "joinVideo");

        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(1282));
            }
            Log.e(TAG, "Already joined video");
            return;
        }

        joinCallback = callback;
        listener = streamListener;
        doJoinVideo();
    }

    public void setLeaveListener(VideoTrackCallback leaveListener) {
        this.leaveListener = leaveListener;
    }

    /**
     * Fails with error code 260 before the Joined status; otherwise tears down, tells the leave
     * listener, then completes the callback.
     */
    @Override
    public void leave(Callback<Void> callback) {
        Log.w(TAG, "leaveVideo");
        if (!joined) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            return;
        }

        cleanupVideo();
        if (leaveListener != null) {
            leaveListener.onVideoLeft(VideoProvider.this);
        }

        if (callback != null) {
            callback.onCompleted(null);
        }

    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Falls back to the local log when there is no model, such as after teardown.
     */
    public void logToServer(String msg) {
        if (liveModel == null) {
            Log.w("ClientToServerLog", msg);
        } else {
            liveModel.postServerLog("MxVideoProviderImpl", msg);
        }
    }
}
