/*
 * Connects a meeting session to a WebRTC audio conference. initialize subscribes to the binder's
 * board audio events, joinVoip reads the conference settings stored for the binder and joins
 * through the native media model, and the media callbacks report join results, active speakers and
 * per-participant quality to the listeners. A join requested before the server address is stored
 * waits in pendingJoin until the audio-started event. Mute, unmute and DTMF work only after the
 * joined event sets ready. Join, leave and mute changes go to the server as JSON requests, and the
 * local roster's call status follows them.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.proxy.ErrorMapper;
import com.belrazo.meetsdk.proxy.ProxyConfig;
import com.belrazo.meetsdk.session.SessionCallback;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.belrazo.MXAudioConfConfig;
import org.webrtc.belrazo.MXEdgeServerInfo;
import org.webrtc.belrazo.MXRTCMediaModel;
import org.webrtc.belrazo.MXRTCMediaModelCallback;
import org.webrtc.belrazo.MXRosterNetwork;

public class AudioProviderImpl implements AudioProvider, SessionCallback {
    private final static String TAG = AudioProviderImpl.class.getSimpleName();

    /**
     * Non-null only from a successful createInst in joinVoip until releaseMedia; its event
     * callback is attached once, right after creation.
     */
    private MXRTCMediaModel rtcMediaModel; // The instance of WebRtc audio conference
    /**
     * One config object reused across joins; loadAudioConfInfo overwrites its fields before each
     * join, and joinVoip sets isMute from the JoinConfig.
     */
    private MXAudioConfConfig audioConfConfig = new MXAudioConfConfig(); // The configuration of the audio conference
    private BoardEventSubscriber audioConfManager;
    /**
     * Set by the joined event and cleared only by cleanup; onSessionReconnected uses it to decide
     * whether to rejoin.
     */
    private boolean joined;
    /**
     * Last state applied by applyMute or applyUnmute; carried into the rejoin after a reconnect.
     */
    private boolean muted;
    /**
     * True from the joined event until cleanup; while false, mute, unmute and sendDTMF fail with
     * error code 260 and leave only logs a warning.
     */
    private boolean ready = false;
    private BinderModel sessionInteractor;
    private BelrazoSdk sdk;
    private Context context;

    /**
     * Callback of the join in flight; completed on the joined event or failed on an error event,
     * then cleared so it fires at most once.
     */
    private Callback<Void> joinCallback;
    /**
     * Notified through clearListener, which drops it right after, so setListener must be called
     * again to hear a later stop.
     */
    private AudioProvider.ProviderListener listener;
    /**
     * Receives active speakers, quality changes and disconnects; replaced by each join that gets
     * past the server-address check.
     */
    private NetworkQualityMonitor.NetworkQualityListener participantListener;

    /**
     * At most one waiting join; set when the server address is missing, then run by onAudioStarted
     * or dropped by the 15-second timer.
     */
    private PendingJoinTask pendingJoin;

    /**
     * Deferred join, run when the audio conference becomes available.
     */
    private interface PendingJoinTask {
        void onReady();
    }

    /**
     * Options for joinVoip; muted becomes the initial mute flag of the conference config.
     */
    public static class JoinConfig {
        public boolean muted;

        @Override
        public String toString() {
            return "isMute=" + muted;
        }
    }

    /**
     * The context is kept for creating the media model on the first join.
     */
    public AudioProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onSessionReconnecting() {
        // Any previous media instance is released while reconnecting, so the next join creates a
        // fresh one.
        releaseMedia();
    }

    @Override
    public void onSessionReconnected() {
        // onSessionReconnecting released the media model, so this join builds a new one; the last
        // mute state and quality listener are reused, and without a callback the outcome reaches
        // only the listeners.
        if (joined) {
            JoinConfig cfg = new JoinConfig();
            cfg.muted = this.muted;
            joinVoip(cfg, participantListener, null);
        }
    }

    /**
     * Takes no action; joined and muted keep their values.
     */
    @Override
    public void onSessionReconnectFailed() {

    }

    /**
     * Must run before joinVoip, which reads sdk and sessionInteractor. Audio started runs a
     * waiting join, audio updated calls leave, audio ended stops the provider listener, and host
     * mute changes call mute or unmute.
     */
    public void initialize(BelrazoSdk sdk, BinderModel sessionInteractor) {
        Log.i(TAG, "initWith sessionInteractor=" + sessionInteractor);
        this.sdk = sdk;
        this.sessionInteractor = sessionInteractor;

        // The subscriber is keyed by the binder id, so sessionInteractor must be assigned first.
        audioConfManager = new BoardEventSubscriber(sdk, this.sessionInteractor.getBinderId());
        audioConfManager.setAudioListener(new BoardEventSubscriber.AudioListener() {
            @Override
            public void onAudioStarted() {
                // Runs the waiting join once and then clears it, so a later audio-started event
                // does not repeat it.
                if (pendingJoin != null) {
                    pendingJoin.onReady();
                    pendingJoin = null;
                }
            }

            @Override
            public void onAudioUpdated() {
                // leave with no callback only notifies the provider listener; the media model
                // stays in place.
                leave(null);
            }

            @Override
            public void onAudioEnded() {
                Log.w(TAG, "onAudioConfEnded");
                // Only the provider listener is told; media is not released here.
                clearListener();
            }

            // Host mute requests go through mute, so they are ignored, with an error logged,
            // while not ready.
            @Override
            public void onAudioMutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio muted by host!");
                mute(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio unmuted by host!");
                unmute(null);
            }
        });
        // Subscribing after setAudioListener means the listener is in place when events start.
        audioConfManager.subscribeEvents();
    }

    public void cleanup() {
        Log.i(TAG, "cleanup");
        ready = false;
        releaseMedia();
        if(audioConfManager != null) {
            audioConfManager.cleanup();
            audioConfManager = null;
        }
        joined = false;
        muted = false;
        sessionInteractor = null;
        sdk = null;
    }

    /**
     * Routes the text through postServerLog when a session is bound; otherwise it goes to the local
     * log.
     */
    public void logMessage(String logString) {
        if(sessionInteractor != null) {
            sessionInteractor.postServerLog(TAG, logString);
        } else {
            Log.w(TAG, logString);
        }
    }

    public void setListener(AudioProvider.ProviderListener listener) {
        this.listener = listener;
    }

    /**
     * With the server address present, the conference settings are loaded, the media model is
     * created on first use, an optional proxy is built and the join starts. The result comes later
     * through onACStreamStatusJoined or onACStreamStatusError, which complete or fail callback.
     * cfg must be non-null because its toString is called.
     */
    public void joinVoip(final JoinConfig cfg, final NetworkQualityMonitor.NetworkQualityListener listener, final Callback<Void> callback) {
        Log.i(TAG, "joinVoip cfg=" + cfg + " callback=" + callback);
        logMessage("joinVoip cfg=" + cfg.toString());
        // An empty or missing audio_conf_address means the conference info is not stored for this
        // binder yet.
        if (isServerInfoNotReady()) {
            // After 15 seconds the callback fails with error 1025 if pendingJoin is still set. The
            // check reads the field, not this task. For example, if audio-started arrives at 5
            // seconds, the task runs and clears pendingJoin, so at 15 seconds the timer does
            // nothing.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingJoin != null) {
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(1025));
                        }
                        pendingJoin = null;
                    }
                }
            }, 15000);

            // Only the first waiting join is kept; a second call while one waits keeps the earlier
            // cfg, listener and callback, though the second call's own timer can still fail its
            // callback.
            if (pendingJoin == null) {
                pendingJoin = new PendingJoinTask() {
                    @Override
                    public void onReady() {
                        joinVoip(cfg, listener, callback);
                    }
                
                };
            }
        } else {
            // Settings are reloaded on every join, so a rejoin after reconnect uses the values
            // stored at that time.
            loadAudioConfInfo();
            audioConfConfig.isMute = cfg.muted;
            // Kept so the media callbacks can complete or fail this join later.
            joinCallback = callback;
            participantListener = listener;
            // The media model is one shared instance, created once and reused until releaseMedia.
            // Setup attaches the state callback, sends server logs through logMessage and writes
            // native logs to the local log.
            if (rtcMediaModel == null) {
                try {
                    if (MXRTCMediaModel.createInst(context)) {
                        rtcMediaModel = MXRTCMediaModel.getInst();
                        attachRtcCallback();
                        rtcMediaModel.setOnServerLogListener(new OnServerLogListener() {
                            @Override
                            public void onOutputServerLog(int logLevel, String logString) {
                                logMessage(logString);
                            }
                        });
                        rtcMediaModel.setNativeLogLevel(MXLogLevel.Info);
                        rtcMediaModel.setOnNativeLogListener(new OnNativeLogListener() {
                            @Override
                            public void onOutputLocalLog(MXLogLevel mxLogLevel, String logString) {
                                // Info is written as debug; only Info, Warn and Error are mapped,
                                // and any other level is dropped by the switch.
                                switch (mxLogLevel) {
                                    case Info:
                                        Log.d("MXAudio_JNI", logString);
                                        break;
                                    case Warn:
                                        Log.w("MXAudio_JNI", logString);
                                        break;
                                    case Error:
                                        Log.e("MXAudio_JNI", logString);
                                        break;
                                }
                            }
                        });
                    }

                } catch (MXRTCMediaModel.MXRTCExcpetion e) {
                    // A creation failure is only printed; the null check below turns it into a
                    // failed join.
                    e.printStackTrace();
                }
            }
            // Reached when createInst returns false or throws; the stored callback is cleared
            // before the caller gets error 261, so no media event can report on it later.
            if (rtcMediaModel == null) {
                Log.e(TAG, "joinVoip failed because media model is not created");
                joinCallback = null;
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(261));
                }
                return;
            }

            // A proxy is passed only when one is configured with a non-empty host; its fields are
            // copied one by one into the media layer's proxy type.
            MXNetworkProxy proxy = null;
            if (ProxyConfig.getInstance().getProxy() != null
                    && !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().proxy)) {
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
            // The outcome is reported through the callback set in attachRtcCallback, not by this
            // call.
            rtcMediaModel.joinAudioConference(audioConfConfig, proxy);
        }
    }

    @Override
    public void leave(Callback<Void> callback) {
        Log.i(TAG, "quitVoip mRtcMode=" + rtcMediaModel);
        if(!ready) {
            Log.w(TAG, "quitVoip failed because of invalid component");
        }
        clearListener();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * The SSRC is read for the LEAVE_AUDIO notice before the instance is released. The callback is
     * detached so no later media event reaches this object, and the shared instance is freed. The
     * roster call status is reset to None even when no media model existed.
     */
    private void releaseMedia() {
        if (rtcMediaModel != null) {
            updateConfState(rtcMediaModel.getSSRC(), false, false);
            rtcMediaModel.leaveAudioConference();
            rtcMediaModel.setCallback(null);
            MXRTCMediaModel.releaseInst();
            rtcMediaModel = null;
        }

        if (sessionInteractor != null) {
            ((Roster)sessionInteractor.getMyRoster()).setCallStatus(MeetMember.VideoState.None);
        }
    }

    @Override
    public void mute(Callback<Void> callback) {
        Log.w(TAG, "muteSelf callback=" + callback);
        logMessage("muteSelf");
        if(!ready) {
            if(callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "muteSelf failed because of invalid component");
        } else {
            if (sessionInteractor != null) {
                applyMute();
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void unmute(Callback<Void> callback) {
        Log.w(TAG, "unmuteSelf");
        logMessage("unmuteSelf");
        if(!ready) {
            if(callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "unmuteSelf failed because of invalid component");
        } else {
            if (sessionInteractor != null) {
                applyUnmute();
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Three outcomes: error 260 when not ready, completed with false when the media model is gone,
     * otherwise the media model's own result. For example, releaseMedia during a reconnect does
     * not clear ready, so a call made then completes with false instead of failing.
     */
    public void sendDTMF(char val, Callback<Boolean> callback) {
        Log.w(TAG, "sendDTMF " + val);
        logMessage("sendDTMF " + val);
        if(!ready) {
            if(callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "sendDTMF failed because of invalid component");
        } else if (rtcMediaModel == null) {
            if (callback != null) {
                Log.w(TAG, "sendDTMF but mRtcMode == null");
                callback.onCompleted(false);
            }
        } else {
            boolean res = rtcMediaModel.sendDTMF(val);
            if (callback != null) {
                callback.onCompleted(res);
            }
        }
    }

    /**
     * The media is muted and the roster marked Mute only when a media model exists. muted is set
     * regardless, and updateMuteState is asked to send MUTE; a server failure is only logged.
     */
    private void applyMute() {
        if (rtcMediaModel != null) {
            rtcMediaModel.muteAudio();
            if (sessionInteractor != null) {
                ((Roster)sessionInteractor.getMyRoster()).setCallStatus(MeetMember.VideoState.Mute);
            }
        }

        muted = true;
        updateMuteState(true, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "Self mute status notify biz error and error message is " + meetError.getMessage());
            }
        });
    }

    /**
     * Same steps as applyMute, with unmuteAudio, Unmute status and an UNMUTE request.
     */
    private void applyUnmute() {
        if (rtcMediaModel != null) {
            rtcMediaModel.unmuteAudio();
            if (sessionInteractor != null) {
                ((Roster)sessionInteractor.getMyRoster()).setCallStatus(MeetMember.VideoState.Unmute);
            }
        }

        muted = false;
        updateMuteState(false, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "Notify self unmute to biz server error and error is " + meetError.getMessage());
            }
        });
    }

    /**
     * Each key is read for this binder id with an empty second argument, and the ports, stored as
     * longs, are narrowed to int. The edge servers come as a JSON array, one MXEdgeServerInfo per
     * entry. A parse failure is printed and keeps the servers added before the bad entry; an empty
     * or missing value adds none.
     */
    private void loadAudioConfInfo() {
        audioConfConfig.meetId = sdk.getString(sessionInteractor.getBinderId(), "", "audio_conf_id");
        audioConfConfig.token = sdk.getString(sessionInteractor.getBinderId(), "", "audio_conf_token");
        String audioUrl = sdk.getString(sessionInteractor.getBinderId(), "", "audio_conf_server_url");
        logMessage("Audio server url: " + audioUrl);
        audioConfConfig.serverUrl = audioUrl;
        audioConfConfig.serverAddr = sdk.getString(sessionInteractor.getBinderId(), "", "audio_conf_address");
        audioConfConfig.rosterId = sessionInteractor.getMyRoster().getUserId();
        audioConfConfig.udpPort = (int)sdk.getLong(sessionInteractor.getBinderId(), "", "audio_udp_port");
        audioConfConfig.tcpPort = (int)sdk.getLong(sessionInteractor.getBinderId(), "", "audio_tcp_port");
        String edgeServers = sdk.getString(sessionInteractor.getBinderId(), "", "audio_edge_servers");
        audioConfConfig.zone = sdk.getString(sessionInteractor.getBinderId(), "", "user_zone");
        Log.i(TAG, "QueryAudioConfInfo and zone is " + audioConfConfig.zone);

        // Declared outside the loop so the summary log shows the last parsed entry, or an empty
        // one when none was parsed.
        MXEdgeServerInfo serverInfo = new MXEdgeServerInfo();
        try {
            JSONArray jsonArr = new JSONArray(edgeServers);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject edgeObj = jsonArr.getJSONObject(i);
                serverInfo = new MXEdgeServerInfo();
                serverInfo.avaiabilityZone = edgeObj.getString("availability_Zone");
                serverInfo.serverAddr = edgeObj.getString("server_addr");
                serverInfo.udpPort = edgeObj.getInt("port");
                serverInfo.tcpPort = edgeObj.getInt("tcp_port");
                audioConfConfig.addEdgeServer(serverInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cfgString = String.format("queryAudioConfInfo meetId=%s, token=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s", audioConfConfig.meetId, audioConfConfig.token, audioConfConfig.serverAddr, audioConfConfig.zone, audioConfConfig.rosterId, serverInfo);
        Log.i(TAG, cfgString);
        logMessage(cfgString);
    }

    /**
     * Checks only audio_conf_address; TextUtils.isEmpty treats null and "" as not ready.
     */
    private boolean isServerInfoNotReady() {
        String serverAddress = sdk.getString(sessionInteractor.getBinderId(), "", "audio_conf_address");
        logMessage("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(TAG, "serverInfoNotReady and serverAddress is " + serverAddress);
        return TextUtils.isEmpty(serverAddress);
    }

    /**
     * Installs the media event handler that sets ready and joined, settles joinCallback and feeds
     * both listeners.
     */
    private void attachRtcCallback() {
        if (rtcMediaModel == null) {
            Log.w(TAG, "<mRtcMode> cannot be null!");
            return;
        }
        rtcMediaModel.setCallback(new MXRTCMediaModelCallback() {

            @Override
            public void onACStreamActivedSpeakers(long[] activeSpeakers) {
                Log.i(TAG, "");
                logMessage("onACStreamActivedSpeakers speakers=" + activeSpeakers);
                if ((activeSpeakers == null) || (activeSpeakers.length == 0)) {
                    return;
                }

                if (participantListener != null) {
                    ArrayList<MeetMember> participants = new ArrayList<MeetMember>();
                    for(int i = 0; i < activeSpeakers.length; i++) {
                        // Each id is looked up with getRosterBySsrc, and the result is added as
                        // returned.
                        participants.add(sessionInteractor.getRosterBySsrc(activeSpeakers[i]));
                    }
                    participantListener.onActiveSpeakersChanged(AudioProviderImpl.this, participants);
                }
            }

            // Join conference success
            @Override
            public void onACStreamStatusJoined() {
                Log.w(TAG, "onACStreamStatusJoined mAudioConfCfg=" + audioConfConfig);
                logMessage("onACStreamStatusJoined mAudioConfCfg=" + audioConfConfig);

                joined = true;
                ready = true;
                if (joinCallback != null) {
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }

                updateConfState(rtcMediaModel.getSSRC(), true, rtcMediaModel.isMuted());
                if (sessionInteractor != null) {
                    ((Roster)sessionInteractor.getMyRoster()).setCallStatus(rtcMediaModel.isMuted() ? MeetMember.VideoState.Mute : MeetMember.VideoState.Unmute);
                }

                Log.i(TAG, "onACStreamStatusJoined");
            }

            @Override
            public void onACStreamStatusJoining() {
                Log.i(TAG, "onACStreamStatusJoining");
            }

            // Leave conference
            @Override
            public void onACStreamStatusLeft() {
                Log.i(TAG, "onACStreamStatusLeft");
                logMessage("onACStreamStatusLeft");
                clearListener();
            }

            // Join, leave, conference failed
            @Override
            public void onACStreamStatusError(int errorCode, int errorLayer) {
                Log.e(TAG, "onACStreamStatusError code=" + errorCode + " codeType=" + errorLayer);
                logMessage("onACStreamStatusError code=" + errorCode + " codeType=" + errorLayer);

                MeetError error = ErrorMapper.mapError(MeetSdk.MediaType.Audio, errorLayer, errorCode);
                if (joinCallback != null) {
                    joinCallback.onFailed(error);
                    joinCallback = null;

                } else if(error.getCode() == 3) {
                    clearListener();
                    if (participantListener != null) {
                        participantListener.onVoipDisconnected(AudioProviderImpl.this, error);
                    }
                }
            }

            @Override
            public void onACNetworkIndication(int iConnType, int rttMs, int iLostRate) {
                Log.i(TAG, "onACNetworkIndication connType= " + iConnType + " latency=" + rttMs + " lossRate=" + iLostRate);
                logMessage("onACNetworkIndication connType=" + iConnType + " latency=" + rttMs + " lossRate=" + iLostRate);
            }

            @Override
            public void onACDeviceVolumeLevel(long speakerVolumeLevel, long micphoneVolumeLevel) {
                Log.i(TAG, "onACDeviceVolumeLevel speaker= " + speakerVolumeLevel + " micphone=" + micphoneVolumeLevel);
            }

            @Override
            public void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks) {
                Log.i(TAG, "onACNetworkIndication mxRosterNetworks size= " + (mxRosterNetworks == null ? 0 : mxRosterNetworks.length));
                if (mxRosterNetworks != null && mxRosterNetworks.length > 0) {
                    ArrayList<NetworkQualityMonitor.NetworkQualityEntry> lstParticipantsAudioQoS = new ArrayList<NetworkQualityMonitor.NetworkQualityEntry>();
                    for (int i = 0; i < mxRosterNetworks.length; i++) {
                        NetworkQualityMonitor.NetworkQualityEntry participantAudioQoS = new NetworkQualityMonitor.NetworkQualityEntry();
                        MeetMember participant = sessionInteractor.getRosterBySsrc(mxRosterNetworks[i].ssrc);

                        if (participant != null) {
                            participantAudioQoS.participant = participant;
                            participantAudioQoS.level = NetworkQualityMonitor.NetworkQuality.fromValue(mxRosterNetworks[i].quality.getValue());
                            lstParticipantsAudioQoS.add(participantAudioQoS);
                        } else {
                            Log.e(TAG, "onACRostersNetwork can't find the participant! ssrc=" + mxRosterNetworks[i].ssrc);
                        }
                    }

                    if (participantListener != null) {
                        participantListener.onQualityChanged(AudioProviderImpl.this, lstParticipantsAudioQoS);
                    }
                }
            }
        });
    }

    /**
     * Sends MUTE or UNMUTE for this binder with a fresh request id. binderId, if given, goes in as
     * roster_id; both callers here pass null. With sdk or the session unset it only warns. The
     * callback fires on success or on a completed failure; other responses are ignored.
     */
    private void updateMuteState(final boolean isMuted, String binderId, final Callback<Void> callback) {
        if ((sdk != null) && (sessionInteractor != null)) {
            JsonRequest req = new JsonRequest("UNMUTE");
            if (isMuted){
                req.setType("MUTE");
            }
            req.setObjectId(sessionInteractor.getBinderId());
            req.setRequestId(UUID.randomUUID().toString());
            if (binderId != null)
                req.putData("roster_id", binderId);
            Log.i(TAG, "updateVoipMuteState(), request=" + req);
            sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.isSuccess()) {
                        Log.i(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                        if(callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (resp.isCompleted()) {
                        Log.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(resp.getErrorCode(), resp.getErrorDescription()));
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "updateVoipMuteState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
        }
    }

    /**
     * Sends JOIN_AUDIO with mute and ssrc, or LEAVE_AUDIO with no data. The response is only
     * logged, and nothing is sent when sdk or the session is unset.
     */
    private void updateConfState(long ssrc, boolean joined, final boolean isMuted) {
        logMessage("updateVoipConfState ssrc=" + ssrc + " isJoin=" + joined + " isMuted=" + isMuted);
        if ((sdk != null) && (sessionInteractor != null)) {
            JsonRequest req = new JsonRequest("JOIN_AUDIO");
            if (!joined){
                req.setType("LEAVE_AUDIO");
            }
            req.setObjectId(sessionInteractor.getBinderId());
            req.setRequestId(UUID.randomUUID().toString());
            if (joined) {
                req.putData("mute", isMuted);
                req.putData("ssrc", ssrc);
            }
            sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.isSuccess()) {
                        Log.i(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                    } else if (resp.isCompleted()) {
                        Log.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                    }
                }
            });
        } else {
            Log.w(TAG, "updateVoipConfState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
        }
    }

    /**
     * onStopped is called at most once per registered listener because the reference is dropped
     * right after.
     */
    private void clearListener() {
        if(listener != null) {
            listener.onStopped(this);
            listener = null;
        }
    }
}
