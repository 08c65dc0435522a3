/*
 * Coordinates one meet session at a time for the app. It opens the session through the meet SDK,
 * keeps the chat, VoIP, video, screen share and file presenting providers the session hands back,
 * and clears them all together in resetSession. The start and join methods first check
 * preconditions, then store the session provider in their success callbacks. Almost every other
 * method reads that field and does nothing or fails when it is null, so isMeetInProgress acts as
 * the shared gate. SDK callbacks become bus events and toasts, and foreground changes drive
 * leaving video in the background and rejoining it on return. The instance is a process-wide
 * singleton, and getInstance returns null until initialize has run.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.FeatureConfig;
import com.belrazo.binder.callback.MeetTags;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.call.mxaudio.AudioCallManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.meet.thumb.item.VideoWindowView;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetParticipant2;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.MeetViewController;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.meetsdk.ParticipantManager;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.filepresenting.MeetController;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.session.ForegroundTracker;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.meetsdk.session.SessionCoreImpl;
import com.belrazo.meetsdk.video.VideoTrackHandle;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.impl.CallSessionImpl;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles meet business logic.
 */
public class MeetManager implements ForegroundMonitor.ForegroundListener {

    private static final String TAG = MeetManager.class.getSimpleName();

    private Application application;
    /**
     * Foreground monitor for the running meet. The manager adds itself as a listener only when a
     * session opens and removes itself in resetSession, so onForeground and onBackground fire only
     * while a meet is open.
     */
    private ForegroundMonitor sessionRegistry;
    /**
     * Passed to openSession by every start and join path, including the anonymous one. It turns
     * session-level SDK callbacks into bus events and into local cleanup through resetSession or
     * leaveMeet.
     */
    private MeetSdk.MeetSessionListener sessionEventsListener = new MeetSdk.MeetSessionListener() {
        // Holds the cancel listener of the current reconnecting dialog so that
        // onSessionReconnected can dismiss exactly that dialog. Each reconnect attempt replaces
        // it, and it is null before the first attempt.
        MXAlertDialog.CancelListener alertDialog = null;
        @Override
        public void onSessionStartReconnecting(MeetSdk sessionProvider) {
            EventBus.FlagEvent event = new EventBus.FlagEvent(265);
            EventBus.post(event);
            Log.w(TAG, "onSessionStartReconnecting");
            // Pressing Cancel on the reconnecting dialog gives up on the session. It posts its own
            // event and leaves the meet with no callback, and leaveMeet resets local state whether
            // the leave succeeds or fails.
            alertDialog = new MXAlertDialog.CancelListener() {
                @Override
                public void onCancel() {
                    Log.i(TAG, "onSessionStartReconnecting: user click Cancel button");
                    EventBus.FlagEvent event = new EventBus.FlagEvent(263);
                    EventBus.post(event);
                    MeetManager.this.leaveMeet(null);
                }
            };
            MXAlertDialog.showMessageWithPositive(application.getApplicationContext(), BinderAppDelegate.getString(R.string.Reconnecting), R.string.Cancel, alertDialog);
        }

        @Override
        public void onSessionReconnected(MeetSdk sessionProvider) {
            Log.i(TAG, "onSessionReconnected: listener={}", alertDialog);
            EventBus.FlagEvent event = new EventBus.FlagEvent(264);
            EventBus.post(event);
            // The alert is looked up by its listener object, which is why the listener is kept in
            // a field instead of being created inline in the show call.
            MXAlertDialog.dismissAlertByListener(alertDialog);
        }

        @Override
        public void onSessionReconnectFailed(MeetSdk sessionProvider) {
            EventBus.FlagEvent event = new EventBus.FlagEvent(266);
            EventBus.post(event);
            // A failed reconnect leaves the meet. resetSession then runs from leaveMeet's
            // callbacks on either outcome of the leave call, so no provider from the lost session
            // stays stored.
            MeetManager.this.leaveMeet(null);
        }

        @Override
        public void onRecordingStateChanged(MeetSdk sessionProvider,
                             MeetSdk.SessionState state) {
            // The new recording state travels as the event tag. Nothing here stores it, and
            // getRecordingState asks the session again each time it is called.
            EventBus.SwitchEvent event = new EventBus.SwitchEvent(1281);
            event.setTag(state);
            EventBus.post(event);
        }

        @Override
        public void onMediaTypeChanged(MeetSdk sessionProvider, MeetSdk.MediaType mediaType) {
            if(mediaType == MeetSdk.MediaType.ScreenShare) {
                checkToJoinScreenShare();
            } else if(mediaType == MeetSdk.MediaType.FilePresenting){
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onSessionEnded(MeetSdk meetSessionProvider) {
            Log.d(TAG, "onSessionEnded");
            EventBus.FlagEvent event = new EventBus.FlagEvent(257);
            EventBus.post(event);
            // An ended session goes straight to resetSession without calling leave on the
            // provider. The end event is posted first, so subscribers see it while the session
            // fields are still set.
            resetSession();
        }

        @Override
        public void onRosterEnter(MeetSdk sessionProvider, MeetMember roster) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getUserId());
            EventBus.UserEvent event = new EventBus.UserEvent(1025);
            // Members are cast to Roster here and in the update and leave callbacks, so the SDK
            // must pass Roster instances or the cast throws.
            event.meet = (Roster)roster;
            EventBus.post(event);

            // Every roster enter, update and leave re-runs the video decision. A membership or
            // permission change can flip whether video is allowed, and checkToJoinOrLeaveVideo
            // posts a join or leave request when it does.
            checkToJoinOrLeaveVideo();
            showRosterJoined((Roster)roster);
        }

        @Override
        public void onRosterUpdate(MeetSdk sessionProvider, MeetMember roster) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + roster.getUserId() + ", the audio status is " + roster.getVoipState());
            EventBus.UserEvent event = new EventBus.UserEvent(1026);
            event.meet = (Roster) roster;
            EventBus.post(event);
            checkToJoinOrLeaveVideo();

            // update the video view of this roster.
            if(getVideoRendererView() != null) {
                getVideoRendererView().updateParticipant((Roster)roster);
            }

            // myself is on voip and telephony at once, leave voip.
            if(roster.isMyself() && roster.getVoipState() != MeetMember.VideoState.None && roster.getTelephonyState() != MeetMember.AudioState.None) {
                getVoipProvider().leave(null);
            }

            // Shows a toast only when roster notifications are enabled and the member is someone
            // else in a call. The full filter is in showRosterAudioStatus.
            showRosterAudioStatus((Roster)roster);
        }

        @Override
        public void onRosterLeave(MeetSdk sessionProvider, MeetMember roster) {
            EventBus.UserEvent event = new EventBus.UserEvent(1027);
            event.meet = (Roster)roster;
            EventBus.post(event);
            checkToJoinOrLeaveVideo();

            showRosterLeft((Roster)roster);
        }
    };

    /**
     * The presenter and host callbacks carry no data, so their events are posted bare. Receivers
     * must call isPresenter or isHost, which read the live session.
     */
    private MeetSessionContract.MeetSessionLifecycleListener presenterHostListener = new MeetSessionContract.MeetSessionLifecycleListener() {
        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            EventBus.UserEvent event = new EventBus.UserEvent(1028);
            EventBus.post(event);
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            EventBus.UserEvent event = new EventBus.UserEvent(1034);
            EventBus.post(event);
        }
    };

    /**
     * Attached to the screen share provider after a start or join. It only shows toasts and
     * changes no manager state.
     */
    private ShareController.ShareStateListener screenShareListener = new ShareController.ShareStateListener() {
        @Override
        public void onScreenSharePaused(MeetViewController ssProvider) {
            UiUtils2.showShortToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(MeetViewController ssProvider) {
            UiUtils2.showShortToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    /**
     * Created lazily by updateWakeLock when a lock is first needed, and nulled with the wake lock
     * when that lock is released.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Tracks the video join request. isVideoJoining reads this status, while isVideoJoined checks
     * videoProvider instead, so the two can briefly disagree. For example, during leaveVideo the
     * status is already Leaving while the provider is still stored.
     */
    private enum VideoStatus {
        VideoStatusUnspecified, VideoStatusJoining, VideoStatusJoined, VideoStatusLeaving, VideoStatusLeft
    };

    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Used only by restoreVoip, which sets the audio mode back to normal before rejoining VoIP.
     */
    private AudioManager audioManager = (AudioManager) BinderAppDelegate.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Latest network quality entry per participant user id. VoIP quality callbacks fill it,
     * getQosLevel reads it, and resetSession clears it.
     */
    private HashMap<String, NetworkQualityMonitor.NetworkQualityEntry> qosByRoster = new HashMap<String, NetworkQualityMonitor.NetworkQualityEntry>();
    /**
     * Only getMyRoster synchronizes on this object. Other methods read sessionProvider without
     * taking the lock.
     */
    private Object sessionLock = new Object();
    /**
     * Written once by initialize. getInstance and the static helpers read it without locking.
     */
    private static MeetManager instance;
    /**
     * Decides auto-joining audio and auto-starting video for the next session. When null, audio
     * follows a feature check and video stays off. The auto flags are cleared after each attempt,
     * and resetSession drops the whole object.
     */
    private FeatureConfig.MeetOptions meetFlags;
    /**
     * Attached to the file presenting provider in joinFileShare. Each callback is relayed as a
     * QuadEvent whose id tells which callback fired. The first field holds the panel, and the
     * callback's other arguments fill the next fields in order.
     */
    private MeetController.ChatEventListener fileShareListener = new MeetController.ChatEventListener() {
        @Override
        public void onImageRequested(ChatPanel filePresentingProvider) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(521);
            event.first = filePresentingProvider;
            EventBus.post(event);
        }

        @Override
        public void onSignatureRequested(ChatPanel filePresentingProvider) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(522);
            event.first = filePresentingProvider;
            EventBus.post(event);
        }

        @Override
        public void onShapeSelected(ChatPanel filePresentingProvider, RectF rect, AnnotationTool drawStyle, boolean ifMultipleSelect) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(523);
            event.first = filePresentingProvider;
            event.second = rect;
            event.third = drawStyle;
            event.fourth = ifMultipleSelect;
            EventBus.post(event);
        }

        @Override
        public void onSelectionCleared(ChatPanel filePresentingProvider) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(524);
            event.first = filePresentingProvider;
            EventBus.post(event);
        }

        @Override
        public void onAnnotationAdded(ChatPanel filePresentingProvider, Object tip) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(525);
            event.first = filePresentingProvider;
            event.second = tip;
            EventBus.post(event);
        }

        @Override
        public void onAnnotationEditRequested(ChatPanel filePresentingProvider, Object listener) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(526);
            event.first = filePresentingProvider;
            event.second = listener;
            EventBus.post(event);
        }

        @Override
        public void onPlayIndicatorVisibilityChanged(ChatPanel filePresentingProvider, boolean display, RectF rect) {
            EventBus.QuadEvent event = new EventBus.QuadEvent(527);
            event.first = filePresentingProvider;
            event.second = display;
            event.third = rect;
            EventBus.post(event);
        }

        @Override
        public void onStateChanged() {
            EventBus.QuadEvent event = new EventBus.QuadEvent(514);
            EventBus.post(event);
        }
    };

    /**
     * Attached to the annotation controller of the file presenting provider in joinFileShare. A
     * tool change posts the controller in the first field and the new tool in the second.
     */
    private AnnotationController.AnnotationListener annotationListener = new AnnotationController.AnnotationListener() {
        @Override
        public void onToolChanged(AnnotationController annotationProvider, AnnotationController.AnnotationTool tool) {
            EventBus.PairEvent event = new EventBus.PairEvent(2305);
            event.first = annotationProvider;
            event.second = tool;
            EventBus.post(event);
        }

        @Override
        public void onUndoEnabledChanged(AnnotationController annotationProvider, boolean isEnable) {
            // Undo and redo availability changes post the same event without the
            // boolean, so receivers must read the state from the provider again.
            EventBus.PairEvent event = new EventBus.PairEvent(2306);
            event.first = annotationProvider;
            EventBus.post(event);
        }

        @Override
        public void onRedoEnabledChanged(AnnotationController annotationProvider, boolean readyToDraw) {
            EventBus.PairEvent event = new EventBus.PairEvent(2306);
            event.first = annotationProvider;
            EventBus.post(event);
        }
    };

    /**
     * Non-null exactly while a session is open. It is set only in the three open-session success
     * callbacks and nulled only in resetSession. Every provider field below belongs to this
     * session and is cleared with it.
     */
    private SessionCoreImpl sessionProvider;
    private ParticipantManager chatProvider;
    private AudioProvider voipProvider;
    private VideoTrackHandle videoProvider;
    private ShareController screenShareProvider;
    private MeetController filePresentingProvider;
    /**
     * Records that my camera is meant to be on rather than confirmed state. turnOnMyVideo sets it
     * as soon as it issues the request, and it is set false on a failed turn-on, on turn-off, on
     * leaving video, on disconnect and on reset.
     */
    private boolean myVideoOn;
    /**
     * Set by onBackground when my camera was on, together with videoCaptureSource. onForeground
     * can then turn the camera back on with the same facing once video is rejoined. resetSession
     * sets the facing back to Front.
     */
    private boolean needReopenCamera;
    private CameraController.CameraFacing videoCaptureSource;
    /**
     * Gates the join, leave and audio-status toasts. It defaults to false and is set back to false
     * with every session reset, so callers must enable it again for each meet.
     */
    private boolean rosterNotificationEnabled;
    /**
     * The view video is rendered into. joinVideo creates it lazily, and leaveVideo and
     * resetSession detach it from its owner before dropping it.
     */
    private VideoWindowView videoRendererView;

    /**
     * Counts chat messages from other members since the last reset. An AtomicInteger lets chat
     * callbacks increment it and UI code read or zero it without a lock.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    /**
     * Lazily fetched copy of the meet binder's tags, used by getMeetTag. It is null until the
     * first lookup and after resetSession.
     */
    private List<KeyValue> meetTags;
    private boolean screenShareSwitchPending = false;
    // used for meet server with expiration days.
    private boolean expiryWarningSent = false;
    /**
     * Makes sure the expiry listeners are told at most once per session, but only once some
     * listener actually received the notice. It is cleared in resetSession.
     */
    private boolean expiredNotified = false;

    private boolean voipEnabledBackup;
    private boolean telephonyEnabledBackup;
    /**
     * True between disableVoiceInMeeting and restoreVoiceSettings; the two backups hold the
     * options seen at disable time.
     */
    private boolean meetOptionSaved;

    /**
     * Simple class names that startScreenShare passes to the screen share provider as its list of
     * views to ignore. The floating meet view is the only entry.
     */
    private static final List<String> floatingViewClassNames = new ArrayList<>();

    static {
        floatingViewClassNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * Judge whether phone call has a active call.
     * @return true, has active call; false, otherwise.
     */
    public static boolean hasActiveCall() {
        // A call counts as active when either the UC call manager or the audio call manager
        // reports one.
        return CallManager.getInstance().isCallActive() || AudioCallManager.getInstance().isCallActive();
    }

    /**
     * Judge call whether ring.
     * @return true, ring now; false, otherwise.
     */
    public static boolean isAlreadyRinging() {
        boolean ringing = false;
        // The UC ring is checked first, so when both a UC call and a meet are ringing only the UC
        // case is logged. The returned value is true either way.
        if(CallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            ringing = true;
        } else if(RingCallManager.getInstance().getLastRingMeet() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            ringing = true;
        }
        return ringing;
    }

    /**
     * Retrieve the meet binder of a received call and tip the user when it has a host.
     */
    public static void checkReceivedCall(final String meetId) {
        // Skips a null id and the meet already open here. With no session getMeetId returns an
        // empty string, so any non-empty id goes on to the lookup.
        if(meetId != null && !StringUtils.equals(MeetManager.getInstance().getMeetId(), meetId)) {
            MeetManager.getInstance().retrieveMeetBinder(meetId, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(final Userboard meet) {
                    // The concurrent-meet tip appears only when the lookup returns a board that
                    // reports an owner. The board built by retrieveMeetBinder holds only an item
                    // id and an object id. Lookup errors are only logged.
                    if(meet != null) {
                        BinderMember host = meet.getInnerBinderOwner();
                        if(host != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getFormattedString(R.string.Concurrent_Meet_Tip, host.getDisplayName()), null);
                        }
                    }
                }

                @Override
                public void onError(final int error, final String message) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", error, message);
                }
            });
        }
    }

    /*
     * meet sdk utility method.
     */
    public void sendDtmfCode(final char code) {
        // DTMF digits go to the session. Without a session the digit is dropped with a warning.
        if(getSessionProvider() != null) {
            getSessionProvider().sendDtmfCode(code);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    protected MeetManager(Application app) {
        application = app;
        try{
            // The tracker watches activities for the whole life of the app. Its two callbacks act
            // only while a meet is in progress.
            ForegroundTracker.getInstance().register(application);
            ForegroundTracker.getInstance().setListener(new ForegroundTracker.ForegroundListener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity topActivity) {
                    // Coming to the foreground on the splash screen releases the floating meet
                    // view. On any other screen, a floating view that is showing is restored.
                    if(!isBackground && topActivity != null && MeetManager.isMeetInProgress()) {
                        if(MeetManager.isSplashActivity(topActivity)) {
                            MeetFloatManager.getInstance().release();
                        } else {
                            if(MeetFloatManager.getInstance().isShowing()) {
                                MeetFloatManager.getInstance().restore();
                            }
                        }
                    }
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity topActivity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + isBackground);
                    if(!MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }

                    // Going to the background releases the floating view. Returning to a screen
                    // other than the splash screen restores it without first checking whether it
                    // is showing, unlike onActivityChanged.
                    if(isBackground) {
                        MeetFloatManager.getInstance().release();
                    } else if(!MeetManager.isSplashActivity(topActivity)) {
                        MeetFloatManager.getInstance().restore();
                    }
                }
            });
            // An exception anywhere in this block is printed and swallowed, so the constructor
            // still returns an instance. The statements after the one that failed do not run.
            sessionRegistry = ForegroundMonitor.getInstance(application);
            MeetSdk.initialize(app);
            // Registering on the shared bus lets onSubscribeEvent receive TaggedRequest events.
            BusProvider.getBus().register(this);
        } catch(Exception e)  {
            e.printStackTrace();
        }
    }

    public static void initialize(Application app) throws Exception{
        // A null Application throws at once, even when an instance already exists.
        if (app == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }

        // Double-checked creation means the first call wins. Later calls, even with another
        // Application, leave the existing instance in place.
        if (instance == null) {
            synchronized (MeetManager.class) {
                if(instance == null) {
                    instance = new MeetManager(app);
                }
            }
        }
    }

    /*
     * Public class methods
     */
    public static MeetManager getInstance() {
        return instance;
    }

    public static boolean isMeetInProgress() {
        // True only between a successful start or join and resetSession. While a start or join is
        // still pending, this reads false.
        return instance != null && instance.getSessionProvider() != null;
    }

    /**
     * Need check some conditions when join or start meet, BUT joinSessionWithAccount and
     * joinSessionAsAnonymous won`t.
     * @param listener if not null, it is bound to the dialog button, otherwise the dialog
     *                 has no listener.
     * @return MeetError
     */
    public MeetError checkMeetPreconditions(final MXAlertDialog.CancelListener listener) {
        MeetError error = null;
        // The in-progress check runs before the connectivity check, so when both apply only the
        // in-progress dialog appears. A null return means both checks passed and no dialog was
        // shown.
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", MeetManager.getInstance().getMeetId());
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(),
                    BinderAppDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), listener);
            error = MeetErrorImpl.create(258);
        } else if (SdkProvider.getSdk().getSyncState() != BelrazoSdk.SyncState.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getString(R.string.Err_User_Not_Online),
                    listener);
            error = MeetErrorImpl.create(4);
        }

        return error;
    }

    /**
     * When attendee or presenter leave meet, call this function to free resources.
     * @param callback A Callback object called after leaving, may be null.
     */
    private void leaveMeet(final Callback<Void> callback) {
        // With no session this returns without ever invoking the callback.
        if(!MeetManager.isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }

        Log.i(TAG, "Leave meet begin");
        final SessionCoreImpl provider = getSessionProvider();
        // Both outcomes of leave reset the session, post the same end event and call onCompleted.
        // The caller is never told that the leave failed.
        provider.leave(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                resetSession();
                EventBus.FlagEvent event = new EventBus.FlagEvent(257);
                EventBus.post(event);
                Log.i(TAG, "Leave meet successfully!");
                if(callback != null){
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                resetSession();
                EventBus.FlagEvent event = new EventBus.FlagEvent(257);
                EventBus.post(event);
                Log.i(TAG, "Leave meet failed and error is " + meetError);
                if(callback != null){
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * When host end meet, call this function to free resources.
     * @param callback A Callback object, call this function after end meet success.
     */
    private void endMeet(final Callback<Void> callback) {
        // Non-hosts, including callers with no session, return here without any callback.
        // leaveOrEndMeet sends non-hosts down another path before they reach this point.
        if(!isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }

        Log.i(TAG, "End meet begin");
        forceEndMeet(callback);
    }

    private void forceEndMeet(final Callback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
        } else {
            Log.i(TAG, "forceEndMeet");
            // Ends the meet for everyone, whatever my role. Unlike endMeet it does not check for
            // host, and leaveOrEndMeet uses it when a non-host asks for a forced end.
            final SessionCoreImpl provider = getInstance().getSessionProvider();
            provider.end(new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "End meet successfully!");
                    UCCallSession call = CallManager.getInstance().getSession();
                    // A UC call session that exists but is not in call is marked ENDED with the
                    // call session, so it does not stay in an earlier state after the meet ends.
                    if (call != null && !call.isInCall()) {
                        CallSessionImpl.updateCallStatus(call.getCall(), CallState.ENDED, null);
                    }
                    EventBus.FlagEvent event = new EventBus.FlagEvent(257);
                    EventBus.post(event);
                    // The caller's callback runs before resetSession, so it can still read session
                    // data such as getMeetId.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    resetSession();
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "End meet failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Host ends the meet, other users leave it.
     * @param callback A Callback object, called after the meet is left or ended.
     */
    public void leaveOrEndMeet(final Callback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    public void leaveOrEndMeet(boolean forceEndMeet, final Callback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEndMeet);
        // The order of choice is: a host ends the meet, a forced non-host ends it anyway, and
        // anyone else leaves. For example, a presenter who is not host and passes false simply
        // leaves.
        if (isMeetInProgress()) {
            if (instance.isHost()) {
                endMeet(callback);
            } else if (forceEndMeet) {
                forceEndMeet(callback);
            } else {
                leaveMeet(callback);
            }
        } else {
            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    public static boolean isSplashActivity(Activity activity) {
        // Used by the foreground tracker callbacks so the floating view is released, not restored,
        // over the splash screen.
        return SplashActivity.class.isInstance(activity);
    }

    /**
     * check video status and determine that whether need leave video or join video.
     */
    private void checkToJoinOrLeaveVideo() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        // When video is allowed but neither joined nor joining, an event asks listeners to join.
        // When it is not allowed, a leave event is posted only if video is joined with my camera
        // off. My own running camera keeps video joined even after it becomes disallowed.
        if (isVideoAllowed()) {
            if (!isVideoJoined() && !isVideoJoining()) {
                EventBus.UserEvent event = new EventBus.UserEvent(1030);
                event.meet = null;
                EventBus.post(event);
            }
        } else {
            // video is not allowed to join session
            if (!isMyVideoOn()) {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoJoined()) {
                    EventBus.UserEvent event = new EventBus.UserEvent(1031);
                    event.meet = null;
                    EventBus.post(event);
                }
            }else{
                Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
            }
        }
    }

    /**
     * Joins the screen share of another presenter, quitting file presenting first.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        // The presenter never joins a screen share through this path, so this returns before
        // touching file presenting.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        // Any file presenting is stopped before joining the screen share. The stop is not awaited,
        // but stopFileShare clears the provider right after issuing it.
        if (getFilePresentingProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            stopFileShare(null);
        }

        joinScreenShare(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(MeetError err) {
                Log.e(TAG, "joinScreenShare Failed error=" + err.toString());
            }
        });
    }

    /**
     * Joins the file sharing of another presenter, quitting screen share first.
     * @param callback A Callback object, called after joining file share succeeded or failed.
     */
    public void checkToJoinFileShare(final Callback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        // Presenters get onFailed with a null error here, so callers must handle a null MeetError.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // Mirrors checkToJoinScreenShare: a joined screen share is stopped first, and
        // stopScreenShare clears its local state at once.
        if (getScreenShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            stopScreenShare(null);
        }

        joinFileShare(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "joinScreenShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                // The file-share event is posted after the caller's callback has run.
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "joinScreenShare onFailed error=" + meetError);
                if (callback != null) {
                    callback.onFailed(meetError);
                }
            }
        });
    }

    /**
     * Whether I am the host of the meet.
     */
    public boolean isHost() {
        // isHost, isLocked, isPresenter and getCurrentRoster answer false or null with no session
        // instead of failing. isAttendee does the same but also logs an error.
        return (getSessionProvider() != null) && getSessionProvider().isHost();
    }

    /**
     * get session locked attribution status.
     */
    public boolean isLocked() {
        return (getSessionProvider() != null) ? getSessionProvider().isLocked() : false;
    }

    /**
     * Whether I am the presenter of the meet.
     */
    public boolean isPresenter() {
        return (getSessionProvider() != null) && getSessionProvider().isPresenter();
    }

    /**
     * Get current roster from session provider.
     */
    public Roster getCurrentRoster() {
        return (getSessionProvider() == null) ? null : getSessionProvider().getCurrentRoster();
    }

    public boolean isAttendee() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        } else {
            return getSessionProvider().isAttendee();
        }
    }

    /**
     * Reclaim the host role.
     * @param callback A Callback object, called after reclaiming.
     */
    public void reclaimHost(Callback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");
            if (callback != null) {
                // Reports code 274 through onFailed when there is no session. That is the same
                // code the other session-less failures in this class use.
                callback.onFailed(MeetErrorImpl.create(274));
            }
        } else {
            getSessionProvider().reclaimHost(callback);
        }
    }

    public void setHostTo(MeetMember roster) {
        if (getSessionProvider() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
        } else {
            // setHostTo has no callback, so the outcome of the host change is not reported here.
            // Only the host listener's later event reflects it.
            Log.i(TAG, "set host to " + roster);
            getSessionProvider().setHost(roster);
        }
    }

    /**
     * is video sharing allowed in meet.
     */
    public boolean isVideoAllowed() {
        return (getSessionProvider() == null) ? false : getSessionProvider().isVideoAllowed();
    }

    /**
     * Check meet own about video status.
     */
    public boolean isMyVideoOn() {
        // Returns the intent flag rather than the camera's real state. It can read true while a
        // turn-on request is still pending or after it quietly failed to start.
        return myVideoOn;
    }

    /**
     * Get the camera used by my video.
     */
    public CameraController.CameraFacing getVideoCaptureSource() {
        // Reads the facing from the live camera controller, not from the saved videoCaptureSource
        // field. Returns null when video is not joined.
        VideoTrackHandle videoProvider = getVideoProvider();
        return (videoProvider == null) ? null : videoProvider.getCameraController().getFacing();
    }

    /**
     * Get recording status.
     */
    public MeetSessionContract.RecordingStatus getRecordingStatus() {
        // Reports STOPPED when there is no session, rather than null.
        return (getSessionProvider() == null) ? MeetSessionContract.RecordingStatus.STOPPED : getSessionProvider().getRecordingStatus();
    }

    /*-----------------------------Start to Join or Leave meet Interface area-----------------------------*/

    /**
     * Start meet interface.
     * @param topic Subject of the meet.
     * @param emails Emails needed to be invited.
     * @param callback A MeetStartCallback object, call this callback after some expectant happened.
     */
    public void startMeet(String topic, List<String> emails, MeetStartCallback callback) {
        // startMeet, startMeetWithRecording and startMeetInBinder all go through
        // startMeetWithConfig. That path fetches capabilities first and keeps the speaker on.
        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        config.topic = topic;
        startMeetWithConfig(config, emails, callback, null);
    }

    /**
     * Start meet interface. It is different from startMeet at recording.
     * @param topic Subject of the meet.
     * @param emails Emails needed to be invited.
     * @param autoRecording Whether recording in meet automatically.
     * @param callback A MeetStartCallback object, call this callback after some expectant happened.
     */
    public void startMeetWithRecording(String topic, List<String> emails, boolean autoRecording,
                                    MeetStartCallback callback) {
        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        config.topic = topic;
        // Requested auto recording is later ANDed with the start-with-recording feature check in
        // startSession, so it has no effect while that feature is off.
        config.autoRecordEnabled = autoRecording;
        startMeetWithConfig(config, emails, callback, null);
    }

    /**
     * Start meet interface, the emails are not used.
     * @param topic Subject of the meet.
     * @param emails not used.
     * @param autoRecording Whether recording in meet automatically.
     * @param callback A MeetStartCallback object, call this callback after some expectant events happened.
     */
    public void startMeetWithoutInvitees(String topic, List<String> emails, boolean autoRecording,
                                    MeetStartCallback callback) {
        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecording;
        // Skips the capability fetch and the invitees and goes straight to startSession with the speaker
        // on.
        startSession(config, true, callback, null);
    }

    /**
     * Start meet interface with MeetConfig.
     * @param topic Subject of the meet.
     * @param emails Emails needed to be invited when start meet.
     * @param parentBinderId Associating meet with binder.
     * @param callback A MeetStartCallback object, call this callback after some expectant happened.
     */
    public void startMeetInBinder(String topic, List<String> emails, String parentBinderId,
                                  MeetStartCallback callback) {
        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        config.topic = topic;
        // Ties the new meet to an existing binder through originalBinderId. Topic and binder id
        // are the only config fields set.
        config.originalBinderId = parentBinderId;
        startMeetWithConfig(config, emails, callback, null);
    }

    /**
     * Start meet interface with MeetConfig.
     * @param config A MeetConfig object used to start new meet.
     * @param emails Emails needed to be invited when start meet.
     * @param callback A MeetStartCallback object, call this callback after some expectant happened.
     * @param audioCallback A Callback called after audio successfully joined.
     */
    public void startMeetWithConfig(MeetSessionContract.MeetConfig config, List<String> emails,
                                  MeetStartCallback callback, AudioJoinCallback audioCallback) {
        // Uses the speaker as the default audio path for this entry point.
        startMeetWithConfigAndSpeaker(config, emails, true, callback, audioCallback);
    }

    /**
     * Start meet interface with MeetConfig and speakerOn.
     * @param config A MeetConfig object used to start new meet.
     * @param emails Emails needed to be invited when start meet.
     * @param speakerOn audio playback path.
     * @param callback A MeetStartCallback object, call this callback after some expectant happened.
     * @param audioCallback A Callback called after audio successfully joined.
     */
    public void startMeetWithConfigAndSpeaker(final MeetSessionContract.MeetConfig config,
                                  List<String> emails, final boolean speakerOn,
                                  final MeetStartCallback callback, final AudioJoinCallback audioCallback) {
        // the session is started whatever the result is
        UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                // startSession still runs checkMeetPreconditions, so the busy and offline cases
                // are caught there even though the capability fetch result is ignored.
                startSession(config, speakerOn, callback, audioCallback);
            }

            @Override
            public void onError(int error, String message) {
                startSession(config, speakerOn, callback, audioCallback);
            }
        } );
    }

    /*
     * Internal start session function.
     */
    private void startSession(final MeetSessionContract.MeetConfig config, final boolean speakerOn,
                              final MeetStartCallback callback, final AudioJoinCallback audioCallback) {
        // Preconditions are checked only after the capability fetch finishes, so a meet that
        // another call opened in the meantime is still caught. A failure here reaches the caller's
        // onMeetStartFailed but not the UI start listener.
        MeetError error = checkMeetPreconditions(null);
        if(error != null) {
            if(callback != null) {
                callback.onMeetStartFailed(error.getCode(), error.getMessage());
            }
            return;
        }

        // For example, true with the feature off becomes false, and false stays false whatever the
        // feature says.
        config.autoRecordEnabled = config.autoRecordEnabled && FeatureChecks.isStartWithRecordingEnabled();
        Log.i(TAG, "startSession begin");
        try {
            // An exception from openSession is only printed, and neither callback runs in that
            // case.
            MeetSessionManager.getInstance().openSession(application, SDKConstant.BOARD_DOMAIN_URL, SdkProvider.getSdk(), config, sessionEventsListener, new Callback<SessionCoreImpl>() {
                @Override
                public void onCompleted(SessionCoreImpl sessionProvider) {
                    Log.i(TAG, "startSession successfully!");
                    // The manager registers for foreground changes only once a session exists. The
                    // field is stored before isHost, applyMeetTags and joinChat run, because all
                    // of them read it.
                    sessionRegistry.addListener(MeetManager.this);
                    MeetManager.this.sessionProvider = sessionProvider;
                    sessionProvider.setMeetInfoListener(timeLimitListener);
                    sessionProvider.setPresenterListener(presenterHostListener);
                    // Only the host writes meet tags onto the binder. Joiners do not call
                    // applyMeetTags.
                    if(isHost()) {
                        applyMeetTags();
                    }
                    joinChat();

                    String sessionId = sessionProvider.getSessionId();
                    if (callback != null) {
                        callback.onMeetStarted(sessionId);
                    }

                    // Audio auto-join reads meetFlags, or falls back to the feature check when no
                    // flags were set. joinAudioWithSpeaker clears the flag when the VoIP join
                    // completes or fails.
                    if (isAudioAutoJoin()) {
                        logToSession("startSession auto join audio");
                        joinAudioWithSpeaker(false, speakerOn, audioCallback);
                    }

                    if (isVideoAutoStart()) {
                        Log.i(TAG, "auto start video.");
                        // Video auto-start uses the front camera id. The flag is cleared right
                        // away, so it does not carry into a later session.
                        turnOnMyVideoWithCamera(MXCamerasUtil.getFrontCameraId());
                        resetVideoOnFlag();
                    }
                    if(MeetUiSettings.getOnStartMeetListener() != null) {
                        MeetUiSettings.getOnStartMeetListener().onMeetStarted(sessionId, getMeetUrl());
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    UsageLimits.isAttendeeLimitCode(error.getCode());
                    Log.e(TAG, "Start session failed and error code is " + error.getCode() +
                            ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onMeetStartFailed(error.getCode(), error.getMessage());
                    }
                    // A failed start clears both auto flags, so they do not apply to a later
                    // attempt unless set again.
                    resetAudioOnFlag();
                    resetVideoOnFlag();
                    if(MeetUiSettings.getOnStartMeetListener() != null) {
                        MeetUiSettings.getOnStartMeetListener().onMeetStartFailed(error.getCode(), error.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start Scheduled meet with Meet object.
     * @param meet Meet object for which will be started.
     * @param callback A MeetStartCallback which should implement onMeetStartFailed and onMeetStarted method.
     */
    public void startScheduledMeet(final Userboard meet, final MeetStartCallback callback) {
        // Rejects a null board or a board that is not a meet, reporting code 0 before any binder
        // is loaded.
        if (meet == null || !meet.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
            return;
        }

        // auto recording follows the setting of the meet binder.
        final BinderController interactor = new BoardManager();
        interactor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                Log.i(TAG, "startScheduledMeet(), auto record enabled? " + interactor.isAutoRecording());
                MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
                config.topic = meet.getName();
                // The config carries the meet binder id so the session starts for this scheduled
                // meet. No invitees are passed.
                config.meetBinderId = meet.getBoardId();
                config.autoRecordEnabled = interactor.isAutoRecording();
                startMeetWithConfig(config, null, callback, null);
                interactor.release();
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderLoadFailed(int error, String message) {
                Log.e(TAG, "startScheduledMeet(), meet binder load failed, error code is " + error
                        + ", error message is " + message);
                interactor.release();
                if (callback != null) {
                    callback.onMeetStartFailed(error, message);
                }
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
            }
        });
        // Loading is asynchronous, so the meet is started later from onBinderLoadSuccess.
        interactor.loadBinder(meet, null);
    }

    /**
     * Join a scheduled Meet which have started.
     * @param meet Userboard object of a started meet.
     * @param callback A MeetJoinCallback which implement onMeetJoinFailed and onMeetJoined method.
     */
    public void joinScheduledMeet(final Userboard meet, final MeetJoinCallback callback) {
        if(meet == null) {
            // A null meet returns without calling the callback.
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }

        String meetId = meet.getMeetSessionKey();
        // If the board's meet has started and it is the meet already open here, the floating view
        // switches to full screen instead of joining again.
        if(meet.isMeetStarted() && StringUtils.equals(meetId, getMeetId())) {
            // same meet and switch to fullscreen.
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatManager.getInstance().switchToFullScreen();
            return;
        }
        joinMeet(meetId, callback, null);
    }

    /**
     * Join a started meet.
     * @param meetId identifier string of a meet.
     * @param callback A MeetJoinCallback which implement onMeetJoinFailed and onMeetJoined method.
     * @param audioAutoJoinCallback A AudioJoinCallback called after audio successfully joined.
     */
    public void joinMeet(final String meetId, final MeetJoinCallback callback, final AudioJoinCallback audioAutoJoinCallback) {
        joinMeetWithSpeaker(meetId, true, callback, audioAutoJoinCallback);
    }

    /**
     * Join a started meet.
     * @param meetId identifier string of a meet.
     * @param speakerOn audio playback in speaker or not.
     * @param callback A MeetJoinCallback which implement onMeetJoinFailed and onMeetJoined method.
     * @param audioCallback A AudioJoinCallback called after audio successfully joined.
     */
    public void joinMeetWithSpeaker(final String meetId, final boolean speakerOn,
                                    final MeetJoinCallback callback, final AudioJoinCallback audioCallback) {
        // Unlike starting, a failed owner-capability fetch aborts the join and is reported through
        // onMeetJoinFailed.
        UserCapabilityManager.getInstance().fetchSessionOwnerCap2(meetId, new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                joinMeetWithAccount(meetId, speakerOn, callback, audioCallback);
            }

            @Override
            public void onError(int error, String message) {
                if(callback != null) {
                    callback.onMeetJoinFailed(error, message);
                }
            }
        } );
    }

    private void joinMeetWithAccount(final String meetId, final boolean speakerOn,
                                     final MeetJoinCallback callback, final AudioJoinCallback audioCallback) {
        // The same precondition checks as startSession run here, after the owner-capability fetch
        // has succeeded.
        MeetError error = checkMeetPreconditions(null);
        if(error != null) {
            if(callback != null) {
                callback.onMeetJoinFailed(error.getCode(), error.getMessage());
            }
            return;
        }

        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        // The join is identified by the session id alone. No topic or binder is set.
        config.sessionId = meetId;
        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MeetSessionManager.getInstance().openSession(application, SDKConstant.BOARD_DOMAIN_URL, SdkProvider.getSdk(), config, sessionEventsListener, new Callback<SessionCoreImpl>() {
                @Override
                public void onCompleted(SessionCoreImpl sessionProvider) {
                    Log.i(TAG, "joinMeetWithAccount successfully!");
                    sessionRegistry.addListener(MeetManager.this);
                    MeetManager.this.sessionProvider = sessionProvider;
                    // Unlike startSession, no meet tags are written, and the UI start listener is
                    // told before joinChat.
                    sessionProvider.setPresenterListener(presenterHostListener);
                    sessionProvider.setMeetInfoListener(timeLimitListener);
                    if(MeetUiSettings.getOnStartMeetListener() != null) {
                        MeetUiSettings.getOnStartMeetListener().onMeetStarted(meetId, getMeetUrl());
                    }
                    joinChat();
                    if (callback != null) {
                        callback.onMeetJoined(sessionProvider.getSessionId());
                    }

                    if (isAudioAutoJoin()) {
                        logToSession("joinMeetWithAccount auto join audio");
                        joinAudioWithSpeaker(false, speakerOn, audioCallback);
                    }

                    if (isVideoAutoStart()) {
                        Log.i(TAG, "auto start video.");
                        turnOnMyVideoWithCamera(MXCamerasUtil.getFrontCameraId());
                        resetVideoOnFlag();
                    }

                    NotificationManager manager = (NotificationManager) BinderAppDelegate.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clears the notification posted under this session id parsed as an integer.
                    // An empty id skips the cancel.
                    if (sessionProvider != null && !TextUtils.isEmpty(sessionProvider.getSessionId())) {
                        manager.cancel(Integer.parseInt(sessionProvider.getSessionId()));
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if(MeetUiSettings.getOnStartMeetListener() != null) {
                        MeetUiSettings.getOnStartMeetListener().onMeetStartFailed(error.getCode(), error.getMessage());
                    }
                    Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getCode() +
                            ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onMeetJoinFailed(error.getCode(), error.getMessage());
                    }
                    // As in startSession, a failure clears both auto flags. The attendee-limit
                    // handler receives the meet id and error code, and its result changes nothing
                    // here.
                    resetAudioOnFlag();
                    resetVideoOnFlag();
                    if(UsageLimits.handleAttendeeLimitCode(meetId, error.getCode())) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Join a Meet anonymously.
     * @param meetId the identification of a started meet.
     * @param username the participant name who wants to join to the started meet.
     * @param callback A MeetJoinCallback which implement onMeetJoinFailed and onMeetJoined method.
     */
    public void joinMeetAnonymously(final String meetId, String username, final MeetJoinCallback callback) {
        // Only the in-progress check runs here, so connectivity is not checked for anonymous
        // joins. A failure reuses code 258 with a fixed message.
        if (isMeetInProgress()) {
            if(callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
            return;
        }

        MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        config.sessionId = meetId;
        // The display name is passed in as the config's userId.
        config.userId = username;
        Log.i(TAG, "joinSessionAsAnonymousForApp begin!");
        MeetSessionManager.getInstance().openAnonymousSession(application, SDKConstant.BOARD_DOMAIN_URL, SdkProvider.getSdk(), config, sessionEventsListener, new Callback<MeetSdk>() {
            @Override
            public void onCompleted(MeetSdk meetSessionProvider) {
                Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                sessionRegistry.addListener(MeetManager.this);
                sessionProvider = (SessionCoreImpl)meetSessionProvider;
                sessionProvider.setPresenterListener(presenterHostListener);
                sessionProvider.setMeetInfoListener(timeLimitListener);
                if(MeetUiSettings.getOnStartMeetListener() != null) {
                    MeetUiSettings.getOnStartMeetListener().onMeetStarted(meetId, getMeetUrl());
                }
                // Unlike the account join, anonymous joins never auto-join audio or auto-start
                // video.
                joinChat();
                if (callback != null) {
                    callback.onMeetJoined(sessionProvider.getSessionId());
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if(MeetUiSettings.getOnStartMeetListener() != null) {
                    MeetUiSettings.getOnStartMeetListener().onMeetStartFailed(error.getCode(), error.getMessage());
                }
                Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getCode() +
                        ", error message is " + error.getMessage());
                if (callback != null) {
                    callback.onMeetJoinFailed(error.getCode(), error.getMessage());
                }
                if(UsageLimits.handleAttendeeLimitCode(meetId, error.getCode())) {
                }
            }
        });
    }

    /*-----------------------------End of Join or Leave meet Interface area-----------------------------*/

    /**
     * Archive the meet through the live session interactor.
     * @param callback A Callback to be called after archive meet.
     */
    public void archiveMeet(final AsyncCallbacks.Callback<Void> callback) {
        // A session must be open, because the provider is dereferenced without a null check. The
        // callback is not called when the session has no binder.
        BinderModel interactor = getSessionProvider().getBinder();
        if (interactor != null) {
            interactor.switchToMeet(callback);
        }
    }

    /*-----------------------------Start to Invite others join meet Interface area-----------------------------*/

    /**
     * Invite more participants when in meet.
     * @param inviteesVo An InviteesVO object with the invitees.
     * @param message Invitation message.
     * @param callback A Callback object to call after inviting.
     */
    public void inviteToMeet(InviteesVO inviteesVo, String message, Callback<Void> callback) {
        // Unpacks the invitee groups in the order inviteParticipants expects.
        inviteParticipants(inviteesVo.getEmails(), inviteesVo.getUserIds(), inviteesVo.getUniqueIds(),
                inviteesVo.getTeamIds(), inviteesVo.getOrgIds(), message, callback);
    }

    /**
     * Invite more participants when in meet.
     * @param emails Email list needed to be invited.
     * @param userIds Invitees user Ids list.
     * @param uniqueIds invitees unique Ids list.
     * @param teamIds invitees team Ids list.
     * @param orgIds invitees organization information list.
     * @param message invitation message string.
     * @param cb A Callback object to call after inviting.
     */
    public void inviteParticipants(final List<String> emails,
                            final List<String> userIds,
                            final List<String> uniqueIds,
                            final List<String> teamIds,
                            final Map<String, List<String>> orgIds,
                            final String message,
                            final Callback<Void> cb) {
        if (getSessionProvider() == null) {
            // With no session the invite is dropped with a warning, and the callback is not
            // called.
            Log.w(TAG, "Invite to meet failed for session provider is null!");
        } else {
            getSessionProvider().invite(emails, userIds, uniqueIds,
                    teamIds, orgIds, message, cb);
        }
    }

    /*-----------------------------End of Invite others join meet Interface area-----------------------------*/

    /**
     * Can join audio by join audio button when you want to join audio.
     * @param isMuted self audio isMuted.
     * @param audioCallback A AudioJoinCallback called after audio successfully joined.
     */
    public void joinAudio(boolean isMuted, AudioJoinCallback audioCallback) {
        logToSession("joinAudio isMuted=" + isMuted );
        // Always routes audio to the speaker.
        joinAudioWithSpeaker(isMuted, true, audioCallback);
    }

    /**
     * Can join audio by join audio button when you want to join audio.
     * @param isMuted self audio isMuted.
     * @param speakerOn audio playback in speaker or not.
     * @param audioCallback A AudioJoinCallback called after audio successfully joined.
     */
    public void joinAudioWithSpeaker(boolean isMuted, final boolean speakerOn, final AudioJoinCallback audioCallback) {
        logToSession("joinAudio isMuted=" + isMuted  + " speakerOn=" + speakerOn);
        // With no session, or with VoIP already joined, this returns without calling
        // audioCallback.
        if (getSessionProvider() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            return;
        }

        if (getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            return;
        }

        Log.i(TAG, "joinAudio isMuted=" + isMuted + " speakerOn=" + speakerOn);
        logToSession("joinAudio isMuted=" + isMuted  + " speakerOn=" + speakerOn);
        try {
            getSessionProvider().joinAudioWithVoip(isMuted,
                    new NetworkQualityMonitor.NetworkQualityListener() {
                        @Override
                        public void onQualityChanged(NetworkQualityMonitor voip,
                                                     List<NetworkQualityMonitor.NetworkQualityEntry> qualityOfParticipants) {
                            // Each entry overwrites the earlier one for the same user id, so the
                            // map keeps only the latest level per participant.
                            for(NetworkQualityMonitor.NetworkQualityEntry q : qualityOfParticipants) {
                                qosByRoster.put(q.participant.getUserId(), q);
                            }
                            if(qualityOfParticipants == null || qualityOfParticipants.isEmpty()) {
                                return;
                            }
                            // Empty updates are not posted. A non-empty update carries the whole
                            // list as the event tag.
                            EventBus.StopEvent event = new EventBus.StopEvent(1797);
                            event.setTag(qualityOfParticipants);
                            EventBus.post(event);
                        }

                        @Override
                        public void onActiveSpeakersChanged(NetworkQualityMonitor voip,
                                                            List<MeetMember> rosters) {
                            // Active-speaker toasts are suppressed while a UC call or an audio
                            // call is in call.
                            UCCallSession uc = CallManager.getInstance().getSession();
                            boolean isUCCall = uc != null && uc.isInCall();
                            AudioCallSession call = AudioCallManager.getInstance().getCallSession();
                            boolean isAudioCall = call != null && call.isInCall();

                            if(!isUCCall && !isAudioCall) {
                                showActiveSpeakers(rosters);
                            }
                        }

                        @Override
                        public void onVoipDisconnected(NetworkQualityMonitor voip, MeetError error) {
                            Log.e(TAG, "onVoipDisconnected and error is " + error);
                            // A disconnect clears the provider, so a later joinAudioWithSpeaker
                            // call is no longer blocked by the already-joined check.
                            voipProvider = null;
                            EventBus.post(new EventBus.StopEvent(1795));
                        }
                    }, new Callback<NetworkQualityMonitor>() {
                        @Override
                        public void onCompleted(NetworkQualityMonitor voip) {
                            // The auto-join flag is cleared on both completion and failure, so one
                            // flag setting leads to at most one automatic join.
                            resetAudioOnFlag();
                            voipProvider = (AudioProvider) voip;
                            EventBus.post(new EventBus.StopEvent(1794));
                            // Audio routing starts only after the VoIP provider has been stored
                            // and the joined event posted.
                            AudioRouter.getInstance().startAudio(speakerOn);
                            if(audioCallback != null) {
                                audioCallback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                            resetAudioOnFlag();
                            if(audioCallback != null) {
                                audioCallback.onFailed(error.getCode(), error.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can leave audio by leave audio button when you want to leave audio.
     */
    public void leaveAudio() {
        Log.i(TAG, "leaveAudio");
        // Routing is stopped even when VoIP is not joined. The provider is cleared right after
        // leave is issued, without waiting for its result.
        AudioRouter.getInstance().stopAudio();
        NetworkQualityMonitor voip = getVoipProvider();
        if(voip != null){
            voip.leave(null);
            voipProvider = null;
            EventBus.post(new EventBus.StopEvent(1795));
        }
    }

    /**
     * Can join chat in meet.
     */
    public void joinChat() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        // Each session has at most one chat provider. A repeated call returns once the provider is
        // stored.
        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSessionProvider().joinChat(new ParticipantManager.ParticipantListListener() {
                @Override
                public void onMessagesAdded(ParticipantManager provider,
                                                  List<MeetParticipant2> messages) {
                    if(messages != null) {
                        // Counts only messages with a sender other than me. For example, a batch
                        // of three with one of mine and one without a member adds 1.
                        for (MeetParticipant2 msg : messages) {
                            MeetMember sender = msg.getMember();
                            if(sender == null || sender.isMyself()) {
                                continue;
                            }
                            unreadMessageCount.incrementAndGet();
                        }
                    }

                    // The event is posted for every batch, even a null one, with the list as its
                    // payload.
                    EventBus.PayloadEvent event = new EventBus.PayloadEvent(2058);
                    event.payload = messages;
                    EventBus.post(event);
                }
            }, new Callback<ParticipantManager>() {

                @Override
                public void onCompleted(ParticipantManager chatProvider) {
                    Log.i(TAG, "Join chat successfully!");
                    // The provider is stored only when the join completes. A second joinChat call
                    // before then is not blocked by the provider check.
                    MeetManager.this.chatProvider = chatProvider;
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getCode() +
                            ", error message is " + error.getMessage());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When you want to use camera, call this function to open video connection.
     * @param callback A Callback to be called after some expectant Event.
     */
    public void joinVideo(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // If video is already joined, the callback completes at once and no event is posted.
        if (isVideoJoined() == false) {
            if (videoRendererView == null) {
                // An existing renderer is reused. One is created only when none was kept.
                videoRendererView = new VideoWindowView(BinderAppDelegate.getAppContext());
            }

            try {
                // Setting Joining before the request stops checkToJoinOrLeaveVideo from asking for
                // a second join while this one is pending.
                videoStatus = VideoStatus.VideoStatusJoining;
                getSessionProvider().joinVideoWindow(videoRendererView, new Callback<MeetRoster>() {

                    @Override
                    public void onCompleted(final MeetRoster videoProvider) {
                        // On success the status becomes Joined, the provider is stored, and the
                        // joined event carries TRUE before the caller is told.
                        videoStatus = VideoStatus.VideoStatusJoined;
                        if(MeetUiSettings.getOnVideoStatusChangeListener() != null) {
                            MeetUiSettings.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        MeetManager.this.videoProvider = (VideoTrackHandle)videoProvider;
                        EventBus.UserEvent event = new EventBus.UserEvent(1033);
                        event.data = Boolean.TRUE;
                        EventBus.post(event);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            } catch (Exception e) {
                // A thrown exception resets the status so a later check can try again. The
                // callback is not called in that case.
                videoStatus = VideoStatus.VideoStatusUnspecified;
                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * When leaving from video(check join or leave video), call this method to release video ui and media.
     */
    public void leaveVideo() {
        if(videoRendererView != null) {
            // The renderer is detached and dropped first, even when there is no session or video
            // provider to leave.
            videoRendererView.setOwnerView(null);
            videoRendererView = null;
        }

        if (getSessionProvider() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }

        // The status goes from Leaving to Left within this call, and the provider's leave result
        // is not awaited.
        videoStatus = VideoStatus.VideoStatusLeaving;
        MeetRoster video = getVideoProvider();
        if(video != null) {
            video.leave(null);
        }
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if(MeetUiSettings.getOnVideoStatusChangeListener() != null) {
            MeetUiSettings.getOnVideoStatusChangeListener().onVideoLeft();
        }
        // Leaving video also marks my camera off and posts the same event as a join, carrying
        // FALSE.
        myVideoOn = false;
        EventBus.UserEvent event = new EventBus.UserEvent(1033);
        event.data = Boolean.FALSE;
        EventBus.post(event);
    }

    private void setNeedReopenCamera(boolean need) {
        needReopenCamera = need;
    }

    private boolean isNeedReopenCamera() {
        return needReopenCamera;
    }

    /**
     * Stored only by onBackground and read by onForeground to turn the camera back on with the
     * same facing.
     */
    private void setVideoCaptureSource(CameraController.CameraFacing source) {
        videoCaptureSource = source;
    }

    private CameraController.CameraFacing getSavedCaptureSource() {
        return videoCaptureSource;
    }

    /**
     * turnOnMyVideo
     * @param captureSource front or back camera.
     * @param callback A Callback to be called after some expectant Event.
     */
    public void turnOnMyVideo(final CameraController.CameraFacing captureSource, final Callback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");

        // The two preconditions fail with different codes: 274 for no session and 1296 for video
        // not joined, so callers can tell them apart.
        if (getSessionProvider() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if(callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if(callback != null) {
                callback.onFailed(MeetErrorImpl.create(1296));
            }
            return;
        }

        MeetRoster videoProvider = getVideoProvider();
        if (videoProvider != null){
            videoProvider.getCameraController().turnOn(captureSource, new Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    EventBus.UserEvent event = new EventBus.UserEvent(1032);
                    event.data = Boolean.TRUE;
                    EventBus.post(event);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo failed and error code is " + error.getCode() +
                            ", error message is " + error.getMessage());
                    myVideoOn = false;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            // myVideoOn becomes true as soon as the request is issued, before onCompleted.
            // onFailed sets it back to false.
            myVideoOn = true;
        }
    }

    /**
     * turnOffMyVideo
     * @param callback A Callback to be called after some expectant Event.
     */
    public void turnOffMyVideo(final Callback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");

        if (getSessionProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            // Every failure path still clears the flag, so the state reads off whenever no camera
            // can be running.
            myVideoOn = false;
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoOn = false;
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(1296));
            }
            return;
        }

        // The caller's callback goes straight to the camera controller. The flag and the off event
        // change at once, without waiting for the result.
        getVideoProvider().getCameraController().turnOff(callback);
        myVideoOn = false;
        EventBus.UserEvent event = new EventBus.UserEvent(1032);
        event.data = Boolean.FALSE;
        EventBus.post(event);
        Log.i(TAG, "turnOffMyVideo successfully!");
    }

    /**
     * Get sessionProvider.
     */
    private SessionCoreImpl getSessionProvider() {
        return sessionProvider;
    }

    /**
     * Judge whether video joining.
     * @return true, video is joining; false, otherwise.
     */
    public boolean isVideoJoining() {
        return (videoStatus == VideoStatus.VideoStatusJoining);
    }

    /**
     * Judge whether video joined.
     * @return true, video joined, otherwise false.
     */
    public boolean isVideoJoined() {
        return (videoProvider != null);
    }

    /**
     * Get the screen share provider, null when screen share isn't joined.
     * @return screenShareProvider.
     */
    public ShareController getScreenShareProvider() {
        return screenShareProvider;
    }

    public boolean hasTelephony() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

        // Returns true only when a session is open, the telephony feature is on, at least one
        // dial-in number exists, and my telephony state is None.
        boolean isFeatureEnabled = FeatureFlags.getInstance().isMeetTelephonyEnabled();
        Log.i(TAG, "telephony feature is enabled? " + isFeatureEnabled);

        if (!isFeatureEnabled) {
            return false;
        }

        List<MeetSdk.SessionInfo> telephony = getSessionProvider().getDialInNumbers();
        if (telephony.size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }
        Log.i(TAG, "telephony status:" + getSessionProvider().getMyself().getTelephonyState());
        return (getSessionProvider().getMyself().getTelephonyState() == MeetMember.AudioState.None);
    }

    public NetworkQualityMonitor getVoipProvider() {
        return voipProvider;
    }

    /**
     * Get ChatProvider.
     */
    public ParticipantManager getChatProvider() {
        return chatProvider;
    }

    public VideoTrackHandle getVideoProvider() {
        return videoProvider;
    }

    /**
     * Get participants list from sessionProvider.
     */
    public List<MeetMember> getParticipants() {
        // With no session this returns a new empty list each time, so callers can change it
        // without affecting anything.
        return (getSessionProvider() == null) ? new ArrayList<MeetMember>()
                : getSessionProvider().getParticipants();
    }

    /**
     * Judge whether audio sharing.
     */
    public boolean isAudioSharing() {
        return (getSessionProvider() == null) ? false : getSessionProvider().isMediaActive(MeetSdk.MediaType.Audio);
    }

    public boolean isFilePresenting() {
        return (getSessionProvider() == null) ? false : getSessionProvider().isMediaActive(MeetSdk.MediaType.FilePresenting);
    }

    public boolean isScreenSharing() {
        return (getSessionProvider() == null) ? false : getSessionProvider().isMediaActive(MeetSdk.MediaType.ScreenShare);
    }

    public boolean isSharingContent() {
        // True when either file presenting or screen share is active. Audio does not count.
        return isFilePresenting() || isScreenSharing();
    }

    /**
     * Get my roster from session provider.
     */
    public Roster getMyRoster() {
        // The only method that reads sessionProvider under sessionLock.
        synchronized(sessionLock) {
            if (sessionProvider == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            }
            return (Roster) sessionProvider.getMyself();
        }
    }

    /**
     * Get userboard object from session provider.
     */
    public Userboard getUserBinder() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getUserBinder failed for session provider is null!");
            return null;
        }
        return getSessionProvider().getUserBinder();
    }

    /**
     * Get binder object from session provider.
     */
    public Binder2 getBinderObject() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        }
        return getSessionProvider().getBinderObject();
    }

    /**
     * Get liveSessionId
     */
    public String getLiveSessionId() {
        // Returns an empty string, not null, when there is no session or no binder.
        if (getSessionProvider() == null) {
            return "";
        }
        BinderModel interactor = getSessionProvider().getBinder();
        return (interactor != null) ? interactor.getSessionId() : "";
    }

    /**
     * Get dial in numbers when we needed to join audio.
     */
    public List<MeetSdk.SessionInfo> getDialInNumbers() {
        // Returns a fresh empty list with no session. hasTelephony relies on the same provider
        // call.
        return (getSessionProvider() == null) ? new ArrayList<MeetSdk.SessionInfo>() : getSessionProvider()
                .getDialInNumbers();
    }

    /**
     * has files need to save.
     * @return if have files, return true; otherwise, return false.
     */
    public boolean hasFilesToSave() {
        // Returns false when there is no session.
        if (getSessionProvider() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        } else {
            return getSessionProvider().hasFilesToSave();
        }
    }

    /**
     * Mute all participants.
     */
    public void muteAll() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
        } else {
            // Mutes everyone without a callback, so the result is not reported.
            getSessionProvider().muteAll(null);
        }
    }

    /**
     * Mute specific attendee.
     * @param rosters An attendees list that will be muted.
     * @param callback A Callback to be called after mute success.
     */
    public void mutePeers(final List<MeetMember> rosters, final Callback<Void> callback) {
        // mutePeers and unmutePeers drop the request with no session and do not call the callback.
        if (getSessionProvider() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
        } else {
            getSessionProvider().mutePeers(rosters, callback);
        }
    }

    /**
     * unmute specific participants.
     * @param rosters An attendees list that will be unmuted.
     * @param callback A Callback to be called after mute success.
     */
    public void unmutePeers(final List<MeetMember> rosters, final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
        } else {
            getSessionProvider().unmutePeers(rosters, callback);
        }
    }

    /**
     * Get recording state from session provider.
     */
    public MeetSdk.SessionState getRecordingState() {
        MeetSdk.SessionState ret;
        if (getSessionProvider() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            // Reports None when there is no session.
            ret = MeetSdk.SessionState.None;
        } else {
            ret = getSessionProvider().getRecordingState();
        }

        return ret;
    }

    /**
     * Get all pages from session provider.
     */
    public List<EntityBase> getAllPages() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            // Returns null, not an empty list, when there is no session.
            return null;
        }
        return getSessionProvider().getAllPages();
    }

    /**
     * Get monitor bitmap from session provider.
     */
    public Bitmap getMonitorBitmap() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }
        return getSessionProvider().getMonitorBitmap();
    }

    /**
     * Judge two rosters whether represent same user.
     * @param origin original roster.
     * @param friend friend roster..
     * @param callback A callback to return operation result.
     */
    public void checkSameUser(Roster origin,  Roster friend, final Callback<Void> callback) {
        // With no session this returns without calling the callback. An error from the session
        // check becomes a MeetError built from its code and message.
        if (getSessionProvider() == null) {
            Log.w(TAG, "isSameUser call failed for session provider is null!");
            return;
        }

        getSessionProvider().checkSameUser(origin, friend, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int error, String message) {
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(error, message));
                }
            }
        });
    }

    /**
     * Set another roster as the presenter.
     * @param presenter Roster of presenter to be setted.
     */
    public void setPresenterTo(final Roster presenter) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
            return;
        }

        Log.i(TAG, "set presenter to " + presenter);
        // Fire and forget: the presenter change is only seen later through onPresenterChanged.
        getSessionProvider().setPresenterTo(presenter);
    }

    /**
     * Retrieve a meet recording public view url by session provider.
     * @param callback A StatusCallback.
     */
    public void fetchMeetRecordingPublicViewUrl(StatusCallback callback) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
        } else {
            getSessionProvider().fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * getSharingPage.
     */
    public Page2 getSharingPage() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }
        return getSessionProvider().getSharingPage();
    }

    public void setMeetFlags(final FeatureConfig.MeetOptions flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

    /**
     * this function need to be called before starting a meeting, and the setting may
     * get impacted because of enterprise setting
     * @param audio default status for audio after meet started
     * @param video default status for video after meet started
     * @see FeatureConfig.MeetOptions
     */
    public void setDefaultMediaFlags(boolean audio, boolean video){
        // Replaces meetFlags completely, so options set earlier through setMeetFlags are lost.
        // With no session isAttendee is false, so before a meet the video flag follows the
        // argument unchanged.
        FeatureConfig.MeetOptions flags = new FeatureConfig.MeetOptions();
        flags.autoJoinVOIP = audio;

        if(getInstance().isAttendee() && !FeatureChecks.isAttendeeVideoAllowed()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = video;
        }

        getInstance().setMeetFlags(flags);
    }

    /**
     * Judge whether audio can autoJoin.
     * @return true, autoJoin; false, otherwise.
     */
    public boolean isAudioAutoJoin() {
        // With no flags set, audio auto-join follows FeatureChecks.isMeetFloatModeAllowed, while
        // video auto-start defaults to off.
        return meetFlags != null ? meetFlags.autoJoinVOIP : FeatureChecks.isMeetFloatModeAllowed();
    }

    /**
     * Judge whether video can auto start.
     * @return true, can autoStart; false, otherwise.
     */
    private boolean isVideoAutoStart() {
        return meetFlags == null ? false : meetFlags.autoStartVideo;
    }

    private void resetAudioOnFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            // Clears only this one option and keeps meetFlags, so the other option still applies.
            meetFlags.autoJoinVOIP = false;
        }
    }

    private void resetVideoOnFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    /**
     * Can save meet file in meet or not.
     */
    public boolean isAutoStartScreenShare() {
        // Answers from the feature check alone and reads no session state, so it gives the same
        // answer before and during a meet.
        return FeatureChecks.isSaveMeetFileAllowed();
    }

    /**
     * Whether the presenter's camera is on while video is joined, so the sharing panel shows it.
     */
    public boolean isPresentingVideoOn() {
        Roster presenter = getCurrentRoster();
        // True only when video is joined and the current roster reports InCameraOn presence.
        return isVideoJoined() && presenter != null && presenter.getPresence() == MeetMember.MemberPresence.InCameraOn;
    }

    public boolean isSaveMeetFileAllowed() {
        // Answers from a feature check alone and ignores the session.
        return FeatureChecks.isMeetRingCallAllowed();
    }

    public void turnOnMyVideoWithCamera(final int cameraId) {
        // -1 is treated as an invalid camera id and only logged to the session.
        if (cameraId == -1) {
            logToSession("<cameraId> invalid!");
            return;
        }
        if (isVideoJoined()) {
            // The camera id indexes CameraController.CameraFacing.values() by declaration order,
            // so it must be below the number of constants. For example, 0 picks the first
            // constant.
            turnOnMyVideo(CameraController.CameraFacing.values()[cameraId], new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                }
            });
        } else {
            // When video is not joined, it is joined first and the camera is turned on from that
            // callback. Both results are only logged.
            joinVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    turnOnMyVideo(CameraController.CameraFacing.values()[cameraId], new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                        }
                    });
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                }
            });
        }
    }

    public NetworkQualityMonitor.NetworkQuality getQosLevel(String participantId) {
        // A participant with no entry yet, for example before the first quality callback, reports
        // Good.
        NetworkQualityMonitor.NetworkQualityEntry q = qosByRoster.get(participantId);
        NetworkQualityMonitor.NetworkQuality level = (q != null) ? qosByRoster.get(participantId).level : NetworkQualityMonitor.NetworkQuality.Good;
        return level;
    }

    public VideoWindowView getVideoRendererView() {
        return videoRendererView;
    }

    public void setRecordingStatus(final MeetSessionContract.RecordingStatus newStatus) {
        Log.i(TAG, "setRecordingStatus(), newStatus=" + newStatus);
        if (getSessionProvider() == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
            return;
        }

        // Each status maps to one recording call, and any other status is ignored. Results are not
        // reported.
        if (newStatus == MeetSessionContract.RecordingStatus.STARTED) {
            getSessionProvider().startRecording(null);
        } else if (newStatus == MeetSessionContract.RecordingStatus.RESUMED) {
            getSessionProvider().resumeRecording(null);
        } else if (newStatus == MeetSessionContract.RecordingStatus.PAUSED) {
            getSessionProvider().pauseRecording(null);
        } else if (newStatus == MeetSessionContract.RecordingStatus.STOPPED) {
            getSessionProvider().stopRecording(null);
        }
    }

    public String getMeetId() {
        // Returns an empty string, not null, when there is no session.
        return (getSessionProvider() == null) ? "" : getSessionProvider().getSessionId();
    }

    public String getMeetUrl() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }
        // Joins the app domain and the session id with a slash. For example, domain D and id 123
        // give D/123.
        return String.format("%s/%s", BinderAppDelegate.getInstance().getDomainUrl(), getSessionProvider().getSessionId());
    }

    /**
     * Retrieve Meet binder by meet key.
     * @param sessionKey meet key.
     * @param callback AsyncCallbacks.Callback object for retrieve callback.
     */
    public void retrieveMeetBinder(final String sessionKey, final AsyncCallbacks.Callback<Userboard> callback) {
        // An empty key returns without calling the callback.
        if(StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }
        final BelrazoSdk binderSdk = SdkProvider.getSdk();
        if(binderSdk != null) {
            // The request gets a random request id, uses the signed-in user id as its object id,
            // and carries the meet key as data.
            JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.putData("meet_key", sessionKey);

            Log.i(TAG, "retrieveMeetBinder(), req={}", request);
            binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // A successful response with no data gives onCompleted(null). With data, the
                    // board holds only the item id from the id field and the user as object id.
                    if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                        Userboard meet = null;
                        JsonData data = response.getData();
                        if(data != null) {
                            meet = new Userboard();
                            meet.setItemId(data.getString("id"));
                            meet.setObjectId(binderSdk.getUserId());
                        }
                        if(callback != null) {
                            callback.onCompleted(meet);
                        }
                    } else {
                        if(callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            // With no SDK this only logs, and the callback is never called.
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    /**
     * Reports the session id when the meet starts, or the error code and message of the first
     * failing step.
     */
    public interface MeetStartCallback {
        void onMeetStarted(String sessionId);
        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    /**
     * Reports the joined session id, or the error code and message of the first failing step.
     */
    public interface MeetJoinCallback {
        void onMeetJoined(String sessionId);
        void onMeetJoinFailed(int errorCode, String errorMessage);
    }

    /**
     * joinAudioWithSpeaker calls onSuccess after the VoIP provider is stored and routing has
     * started. onFailed carries the join error's code and message.
     */
    public interface AudioJoinCallback {
        void onSuccess();
        void onFailed(int errorCode, String errorMessage);
    }

    private void resetSession() {

        // The renderer is detached and dropped first, as in leaveVideo.
        if (videoRendererView != null) {
            videoRendererView.setOwnerView(null);
            videoRendererView = null;
        }

        resetVideoOnFlag();
        resetAudioOnFlag();
        // Sends the END action to the meet service, the counterpart of startMeetService.
        stopMeetService();
        myVideoOn = false;
        rosterNotificationEnabled = false;
        // meetFlags is nulled after its flags are cleared, so the next session's auto behaviour
        // uses the defaults until flags are set again.
        meetFlags = null;
        meetTags = null;
        MeetTags.getInstance().clearMeetTags();
        qosByRoster.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;
        expiredNotified = false;
        expiryWarningSent = false;

        // The providers are dropped here without calling their leave or stop methods.
        chatProvider = null;
        voipProvider = null;

        AudioRouter.getInstance().stopAudio();

        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        needReopenCamera = false;
        videoCaptureSource = CameraController.CameraFacing.Front;
        // sessionProvider is nulled after the other providers, so isMeetInProgress turns false
        // only after they are cleared.
        sessionProvider = null;
        // Stops foreground callbacks, releases the wake lock and zeroes the unread count, the last
        // steps of the reset.
        sessionRegistry.removeListener(this);
        updateWakeLock(false);

        resetUnreadMessageCount();
    }

    public void startScreenShare(final Callback<Void> callback) {
        // Fails with 274 when there is no session, and with 514 when a screen share provider is
        // already held.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(514));
            }
            return;
        }

        try {
            Log.i(TAG, "start screen share begin.");
            getSessionProvider().startScreenShare(new MeetViewController.MeetViewListener() {
                @Override
                public void onScreenShareDisconnected(MeetViewController viewProvider, MeetError error) {
                    Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + error);
                    MeetManager.this.onScreenShareStopped();
                }

                @Override
                public void onScreenShareStopped(MeetViewController viewProvider) {
                    Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                    MeetManager.this.onScreenShareStopped();
                }
            }, new Callback<MeetViewController>() {
                @Override
                public void onCompleted(MeetViewController screenShareProvider) {
                    Log.i(TAG, "startScreenShare successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The pending flag is set after the caller's callback and before
                    // onScreenShareStarted stores the provider.
                    screenShareSwitchPending = true;
                    onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.i(TAG, "startScreenShare failed error=" + error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    if(isScreenSharing() && !isPresenter()){
                        joinScreenShare(null);
                    }
                }
            });
            // The provider is configured right after the start call returns, and only if the
            // session already exposes one by then.
            if (getSessionProvider().getScreenShareProvider() != null) {
                getSessionProvider().getScreenShareProvider().setIgnoreViews(floatingViewClassNames);
                getSessionProvider().getScreenShareProvider().setStateListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onScreenShareStarted(MeetViewController provider) {
        // A second start notice is ignored while a provider is held, so the started event is
        // posted once per share.
        if (screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }

        screenShareProvider = (ShareController) provider;
        EventBus.QuadEvent event = new EventBus.QuadEvent(519);
        EventBus.post(event);
        // Besides the bus event, the SDK-level session listener is notified as well.
        MeetSessionImpl session = MeetClientImpl.getInstance().getMeetSession();
        if(session != null && session.getEventListener() != null) {
            session.getEventListener().onScreenShareStarted(session);
        }
    }

    private void onScreenShareStopped() {
        // Runs only while a provider is held, so disconnect, stop and explicit stop calls do not
        // post the stopped event twice.
        if (screenShareProvider != null){
            screenShareProvider = null;
            EventBus.QuadEvent event = new EventBus.QuadEvent(520);
            EventBus.post(event);
            if(screenShareSwitchPending && MeetFloatManager.getInstance().isShowing()){
                getSessionProvider().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
                MeetFloatManager.getInstance().switchToFullScreen();
            }
            MeetSessionImpl session = MeetClientImpl.getInstance().getMeetSession();
            if(session != null && session.getEventListener() != null) {
                session.getEventListener().onScreenShareEnded(session);
            }
            screenShareSwitchPending = false;
        }
    }

    /**
     * Stop a screen share which start from you.
     * @param callback A Callback to be called after this stop operation.
     */
    public void stopScreenShare(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            Log.e(TAG, "Not in session, stop screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // The stop request's result is not awaited. onScreenShareStopped runs right after it is
        // issued, so local state and events change before the callback.
        getScreenShareProvider().stop(new Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "Stop screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "Stop screen share failed and error code is " + error.getCode() +
                        ", error message is " + error.getMessage());
                // Error 260 reaches the caller as onCompleted, and every other error is passed
                // through.
                if (error.getCode() == 260) {
                    // already not sharing.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

        });
        onScreenShareStopped();
    }


    /**
     * Force stop screen share.
     * @param callback A Callback to be called after this stop operation.
     */
    public void forceEndScreenShare(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // Unlike stopScreenShare, local state is cleared only in the callbacks: on success, or on
        // error 260.
        getScreenShareProvider().forceEnd(new Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                onScreenShareStopped();
                Log.i(TAG, "Force end screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "Force end screen share failed and error code is " + error.getCode() +
                        ", error message is " + error.getMessage());
                if (error.getCode() == 260) {
                    // already not sharing.
                    onScreenShareStopped();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }

        });
    }

    public void joinScreenShare(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // A screen share that is already joined counts as success.
        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSessionProvider().joinScreenShare(new MeetViewController.MeetViewListener() {
                @Override
                public void onScreenShareDisconnected(MeetViewController viewProvider, MeetError error) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + error);
                    MeetManager.this.onScreenShareStopped();
                }

                @Override
                public void onScreenShareStopped(MeetViewController viewProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    MeetManager.this.onScreenShareStopped();
                }
            }, new Callback<MeetViewController>() {

                @Override
                public void onCompleted(MeetViewController screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    onScreenShareStarted(screenShareProvider);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join screen failed and error code is "  + error.getCode() +
                            ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            if (getSessionProvider().getScreenShareProvider() != null) {
                getSessionProvider().getScreenShareProvider().setStateListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideScreenShare(boolean notifyDSServer) {
        if (isScreenSharing() && getScreenShareProvider() != null ) {
            // Pausing happens only while a screen share is active and a provider is held.
            // Otherwise the call does nothing.
            getScreenShareProvider().pauseShare(notifyDSServer, null);
        }
    }

    public String getMeetTag(String tagKey, String defValue) {
        // Returns the default when there is no session or binder.
        if (getSessionProvider() == null || getBinderObject() == null ) {
            return defValue;
        }

        // Tags are fetched once per session and cached. Later tag changes are not seen until
        // resetSession clears the cache.
        if(meetTags == null){
            meetTags = getBinderObject().fetchTags();
        }
        if(meetTags != null){
            for (KeyValue tag : meetTags) {
                // The first tag whose key matches exactly wins.
                if (tag.getKey().equals(tagKey)) {
                    return tag.getValue();
                }
            }
        }

        return defValue;
    }

    private void applyMeetTags() {
        if(getSessionProvider()==null){
            return;
        }

        Binder2 binder = getSessionProvider().getBinderObject();
        BinderController binderInteractor = new BoardManager(binder);

        MeetTags.MeetTagFlags flags = MeetTags.getInstance().getMeetTags();

        HashMap<String, String> tags = new HashMap<String, String>();

        // Most tags mark a feature turned off and are added when their flag is false. The
        // participant, auto-join-audio, mute-on-entry and the two unmute-all flags add a tag when
        // true. For example, shareFileTag false and participantTag true yield
        // MEET_WITHOUT_SHARE_FILE and MEET_WITHOUT_PARTICIPANT, each set to "1", plus any other
        // rule that matches.
        if(!flags.shareFileTag){
            tags.put("MEET_WITHOUT_SHARE_FILE", "1");
        }

        if(!flags.sharingTag){
            tags.put("MEET_WITHOUT_SHARING", "1");
        }

        if(!flags.attendeeAnnotateTag){
            tags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", "1");
        }

        if(!flags.inviteTag){
            tags.put("MEET_WITHOUT_INVITE", "1");
        }

        if(!flags.videoTag){
            tags.put("MEET_WITHOUT_VIDEO", "1");
        }

        if(!flags.telephonyTag){
            tags.put("MEET_WITHOUT_AUDIO", "1");
        }

        if(!flags.attendeeInviteTag){
            tags.put("MEET_ATTENDEE_WITHOUT_INVITE", "1");
        }

        if (flags.participantTag) {
            tags.put("MEET_WITHOUT_PARTICIPANT", "1");
        }

        if (flags.autoJoinAudioTag) {
            tags.put("MEET_AUTO_JOIN_AUDIO", "1");
        }

        if (!flags.attendeeAudioUnmuteTag) {
            tags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", "1");
        }

        if (flags.attendeeMuteOnEntryTag) {
            tags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
        }

        if (!flags.attendeeVideoTag) {
            tags.put("MEET_ATTENDEE_WITHOUT_VIDEO", "1");
        }

        if (flags.hostUnmuteAllTag) {
            tags.put("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
        }

        if(flags.presenterUnmuteAllTag){
            tags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
        }

        // just post if has tags.
        if (tags.size() > 0) {

            // The result of the tag write is ignored.
            binderInteractor.createOrUpdateTags(tags, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int error, String message) {

                }
            });
        }
    }

    public void showScreenShare(boolean show) {
        if (getSessionProvider() == null) {
            return;
        }

        // Resuming happens only while a screen share is active and a provider is held.
        if (isScreenSharing() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(show, null);
        }
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        // Zeroed by callers that have shown the messages, and by every session reset.
        unreadMessageCount.set(0);
    }

    private void postFileShareEvent() {
        // Posted after each successful share of any kind, always after the caller's callback.
        EventBus.QuadEvent event = new EventBus.QuadEvent(517);
        EventBus.post(event);
    }

    public void startShareExistedFiles(final Callback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // When file presenting is not joined yet, it is joined first and the share starts in that
        // callback. Otherwise the share starts at once. The other start-share methods follow the
        // same pattern.
        final MeetController filePresentingProvider = getFilePresentingProvider();
        if (filePresentingProvider == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    startExistingFileShare(callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            startExistingFileShare(callback);
        }
    }

    private void startExistingFileShare(final Callback<Void> callback) {
        // Expects the file presenting provider to be stored already, which both callers make sure
        // of.
        getFilePresentingProvider().shareExistedFiles(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWhiteBoard(final String imageRemoteUrl, final Callback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // The whiteboard is sized to the device screen, taking width and height from
                    // the first two entries of the returned array.
                    int[] arrays = UiUtils.getScreenSize(application);
                    shareWhiteBoardSize(arrays[0], arrays[1], imageRemoteUrl, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            int[] arrays = UiUtils.getScreenSize(application);
            shareWhiteBoardSize(arrays[0], arrays[1], imageRemoteUrl, callback);
        }
    }

    private void shareWhiteBoardSize(long width, long height, String imageRemoteUrl,
                                            final Callback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, imageRemoteUrl, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWithFile(final String localImageUrl, final Callback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        // The size limit is checked before the session, so an oversized file fails with 772 even
        // when no session is open.
        if (UsageLimits.isFileSizeExceeded(localImageUrl)) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(772));
            }
            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFilePath(localImageUrl, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareFilePath(localImageUrl, callback);
        }
    }

    private void shareFilePath(String filepath, final Callback<Void> callback) {

        // Assumes file presenting is joined. The event is posted only on success.
        getFilePresentingProvider().shareFile(filepath, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareVideoFile(final String localVideoUrl, final String key, final long width, final long height,
            final String backgroundUrl, final String imageUrl, final long duration, final Callback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // As with files, the size limit is checked first and reported with 772.
        if (UsageLimits.isFileSizeExceeded(localVideoUrl)) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(772));
            }
            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFileNow(localVideoUrl, key, width, height, backgroundUrl, imageUrl, duration,
                            callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareVideoFileNow(localVideoUrl, key, width, height, backgroundUrl, imageUrl, duration, callback);
        }
    }

    private void shareVideoFileNow(String localVideoPath, String key, long width, long height, String backgroundImageUrl,
            String imageUrl, long duration, final Callback<Void> callback) {
        // All seven media arguments are passed through unchanged.
        getFilePresentingProvider().shareVideoFile(localVideoPath, key, width, height, backgroundImageUrl, imageUrl, duration,
                new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareBinderFiles(final String groupId, final List<BinderFile> files,
            final Callback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSessionProvider() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // Binder files are shared as a group under the given id. The join-then-share pattern is
        // the same as the other share methods.
        final MeetController filePresentingProvider = getFilePresentingProvider();
        if (filePresentingProvider == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFilesNow(groupId, files, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareBinderFilesNow(groupId, files, callback);
        }
    }

    private void shareBinderFilesNow(String groupId, List<BinderFile> files, final Callback<Void> callback) {
        getFilePresentingProvider().shareBinderFiles(groupId, files, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (callback != null) {
                    callback.onFailed(meetError);
                }
            }
        });
    }

    public void startShareWebNote(final String fileUrl, final String dstFileUrl, final Callback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        // The web note source is size-checked before anything else.
        if (UsageLimits.isFileSizeExceeded(fileUrl)) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(772));
            }
            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share web note, join file share successfully!");
                    shareWebNoteNow(fileUrl, dstFileUrl, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareWebNoteNow(fileUrl, dstFileUrl, callback);
        }
    }

    private void shareWebNoteNow(String fileUrl, String dstFileUrl, final Callback<Void> callback) {
        getFilePresentingProvider().shareWebNote(fileUrl, dstFileUrl, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });

    }

    public void startShareUrlFile(final String fileUrl, final String sourceUrl, final Callback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // No size check is done for URL files.
        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFileNow(fileUrl, sourceUrl, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareUrlFileNow(fileUrl, sourceUrl, callback);
        }
    }

    private void shareUrlFileNow(String fileUrl, String webSource, final Callback<Void> callback) {
        getFilePresentingProvider().shareUrlFile(fileUrl, webSource, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareGeoLocation(final String path, final String fileName, final long width,
            final long height, final String thumbnailPath, final Map<String, String> params,
            final Callback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // The geo location is shared as a file with the given size, thumbnail and extra
        // parameters.
        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");
                    shareGeoLocationNow(path, fileName, width, height, thumbnailPath, params, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareGeoLocationNow(path, fileName, width, height, thumbnailPath, params, callback);
        }
    }

    private void shareGeoLocationNow(String path, String fileName, long width, long height, String thumbnailPath,
            Map<String, String> params, final Callback<Void> callback) {
        getFilePresentingProvider().shareGeoLocation(path, fileName, width, height, thumbnailPath, params,
                new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareAgentFiles(final Agent agent, final Folder3 folder, final Userboard binder,
            final Callback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // Shares the agent's folder files within the given board, after joining file presenting if
        // needed.
        if (getFilePresentingProvider() == null) {
            joinFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFilesNow(agent, folder, binder, callback);
                }
                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareAgentFilesNow(agent, folder, binder, callback);
        }
    }

    private void shareAgentFilesNow(Agent agent, Folder3 folder, Userboard binder, final Callback<Void> callback) {
        getFilePresentingProvider().shareAgentFiles(agent, folder, binder,
                new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void stopFileShare(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // The stop result is not awaited. The provider is cleared right after the request is
        // issued, and error 260 reaches the caller as success.
        getFilePresentingProvider().stop(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (meetError.getCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
        filePresentingProvider = null;

    }

    public void endFileShare(final Callback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // Unlike stopFileShare, the provider is cleared only on success or on error 260. Any other
        // failure keeps it, so the end can be retried.
        getFilePresentingProvider().end(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                filePresentingProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (meetError.getCode() == 260) {
                    filePresentingProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
    }

    public void joinFileShare(final Callback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        if (getSessionProvider() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(274));
            }
            return;
        }

        // When file presenting is already joined, this logs to the server and reports success.
        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSessionProvider().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        try {
            getSessionProvider().joinFilePresenting(new ChatPanel.ChatPanelListener() {
                @Override
                public void onChatPanelReady(ChatPanel cp) {
                    // When the chat panel reports ready, the stored provider is cleared and event
                    // 518 is posted.
                    filePresentingProvider = null;
                    EventBus.QuadEvent event = new EventBus.QuadEvent(518);
                    EventBus.post(event);
                }
            }, new Callback<ChatPanel>() {
                @Override
                public void onCompleted(ChatPanel filePresentingProvider) {
                    Log.i(TAG, "Join file presenting successfully!");
                    // The file sharing and annotation listeners are attached before the caller is
                    // told, so events from the first share reach the bus.
                    MeetManager.this.filePresentingProvider = (MeetController)filePresentingProvider;
                    ((MeetController)filePresentingProvider).setFileSharingListener(fileShareListener);
                    filePresentingProvider.getAnnotationController().setAnnotationListener(annotationListener);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " +
                            error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logToSession(String log) {
        // Does nothing before initialize or when no session is open.
        if (instance != null) {
            final SessionCoreImpl provider = instance.getSessionProvider();
            if (provider != null) {
                provider.postServerLog(TAG, log);
            }
        }
    }

    public MeetController getFilePresentingProvider() {
        return filePresentingProvider;
    }

    public void lockWebEditor(final Page2 page, final boolean requestLock) {
        if(page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        // A fresh page element manager bound to the page serves each call. Lock and unlock results
        // are only logged.
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        if(requestLock) {
            interactor.requestEditorLock(new AsyncCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", error, message);
                }
            });
        } else {
            interactor.removeEditorLock(new AsyncCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", error, message);
                }
            });
        }
    }

    public void updateWebNote(final Page2 page, final String path) {
        // Rejects a null page or an empty path. The vector update result is only logged.
        if((page == null) || StringUtils.isEmpty(path)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        interactor.updateVector(path, true, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int error, String message) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}",
                        error, message);
            }
        });
    }

    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");
        Intent startIntent = new Intent(context, MeetService.class);
        // Start uses the context passed in, while stopMeetService uses the app context. Both send
        // an intent to the same service class with different actions.
        startIntent.setAction("belrazo.intent.action.START_MEET");
        context.startService(startIntent);
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent stopIntent = new Intent(BinderAppDelegate.getAppContext(), MeetService.class);
        stopIntent.setAction("belrazo.intent.action.END_MEET");
        BinderAppDelegate.getAppContext().startService(stopIntent);
    }

    public static boolean isCurrentMeet(final String session_key) {
        // True only when the key is non-empty, an instance exists, and the current meet id equals
        // the key. For example, key 123 with meet id 123 gives true.
        return (!TextUtils.isEmpty(session_key)) && instance != null
                && (instance.getMeetId() != null) ? TextUtils
                .equals(instance.getMeetId(), session_key) : false;
    }

    public void updateWakeLock(boolean enabled) {
        // The UI listener is told about VoIP starting or stopping before the wake lock is handled,
        // even on devices that never hold the lock.
        if(MeetUiSettings.getOnVoipStatusChangeListener() != null) {
            if(enabled) {
                MeetUiSettings.getOnVoipStatusChangeListener().onVoipStarted();
            } else {
                MeetUiSettings.getOnVoipStatusChangeListener().onVoipStopped();
            }
        }
        // Only phones use the proximity screen-off lock. Enabling on a phone creates the lock if
        // needed and acquires it unless already held, while enabling elsewhere leaves the lock
        // untouched.
        if(!enabled || UiUtils.isPhone(BinderAppDelegate.getAppContext())) {
            if(enabled || (wakeLock == null)) {
                if(powerManager == null) {
                    powerManager = (PowerManager) BinderAppDelegate.getAppContext()
                            .getSystemService(Context.POWER_SERVICE);
                }

                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXMeet");
                }

                if (enabled && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else if (wakeLock != null) {
                try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                } catch (Throwable th) {
                    // ignored
                } finally {
                    wakeLock = null;
                    powerManager = null;
                }
            }
        }
    }

    /**
     * Preference keys for the VoIP state saved by saveAndLeaveVoip and read once by restoreVoip.
     */
    private static final String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    private static final String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    public void saveAndLeaveVoip() {
        // With no session or no session id there is nothing to save.
        if(getSessionProvider() == null || getSessionProvider().getSessionId() == null) {
            return;
        }

        MeetMember roster = getSessionProvider().getMyself();
        if(roster == null) {
            return;
        }
        Log.i(TAG, "saveAndLeaveVoip: myself={}", roster);

        if(roster.getVoipState() != MeetMember.VideoState.None) {
            PreferenceUtils.putBoolean(KEY_MEET_SAVED_MUTE_STATUS, roster.getVoipState() == MeetMember.VideoState.Mute);
            PreferenceUtils.putString(KEY_MEET_SAVED_SESSION_ID, getSessionProvider().getSessionId());
            leaveAudio();
        }
    }

    public void restoreVoip() {
        // Both keys are read and removed before any check, so a saved state is used at most once,
        // even when nothing is restored.
        boolean isMuted = PreferenceUtils.getBoolean(KEY_MEET_SAVED_MUTE_STATUS, false);
        String sessionId = PreferenceUtils.getString(KEY_MEET_SAVED_SESSION_ID, "");
        PreferenceUtils.remove(KEY_MEET_SAVED_MUTE_STATUS);
        PreferenceUtils.remove(KEY_MEET_SAVED_SESSION_ID);

        if(getSessionProvider() == null) {
            return;
        }
        Log.i(TAG, "restoreVoip: sessionId={}", sessionId);

        // Restores only into the same session the state was saved from.
        if(sessionId == null || !sessionId.equals(getSessionProvider().getSessionId())) {
            return;
        }

        MeetMember roster = getSessionProvider().getMyself();
        if(roster == null) {
            return;
        }
        Log.i(TAG, "restoreVoip: myself={}", roster);

        if(roster.getVoipState() == MeetMember.VideoState.None) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            logToSession("Restore Voip Status");
            joinAudio(isMuted, null);
        }
    }

    public void restoreVoiceSettings() {
        Log.i(TAG, "enableVoiceInMeeting: mMeetOptionSaved={}, mVoipEnabled={}, mTelephonyEnabled={}",
                meetOptionSaved, voipEnabledBackup, telephonyEnabledBackup);
        // Without a saved backup, both options become true rather than staying as they were.
        if(meetOptionSaved) {
            FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled = voipEnabledBackup;
            FeatureConfig.getInstance().getMeetOptions().telephonyEnabled = telephonyEnabledBackup;
        } else {
            FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled = true;
            FeatureConfig.getInstance().getMeetOptions().telephonyEnabled = true;
        }
        meetOptionSaved = false;
        EventBus.post(new EventBus.StopEvent(1798));
    }

    public void disableVoiceInMeeting() {
        // Backs up the current options so restoreVoiceSettings can restore them.
        meetOptionSaved = true;
        // The current options are read before being overwritten, so restoreVoiceSettings can put
        // them back.
        voipEnabledBackup = FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled;
        telephonyEnabledBackup = FeatureConfig.getInstance().getMeetOptions().telephonyEnabled;
        Log.i(TAG, "enableVoiceInMeeting: mVoipEnabled={}, mTelephonyEnabled={}",
                voipEnabledBackup, telephonyEnabledBackup);
        // Turns off both voice paths in the shared meet options, then posts the disabled event.
        FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled = false;
        FeatureConfig.getInstance().getMeetOptions().telephonyEnabled = false;
        EventBus.post(new EventBus.StopEvent(1799));
    }

    public boolean isRosterNotificationEnabled() {
        return rosterNotificationEnabled;
    }

    public void setRosterNotificationEnabled(boolean enabled) {
        // Turns the join, leave and audio-status toasts on or off. resetSession turns them off
        // again.
        rosterNotificationEnabled = enabled;
    }

    /**
     * Up to this many speaker names appear in the toast before an ellipsis is added.
     */
    private static final int MAX_SHOWN_SIZE = 2;
    private void showActiveSpeakers(final List<MeetMember> rosters) {
        if (rosters == null || rosters.size() == 0) {
            return;
        }

        StringBuffer active_speakers = new StringBuffer();
        List<String> active_speackers_names = new ArrayList<String>(MAX_SHOWN_SIZE);
        boolean hasMore = false;
        // Names are collected in list order, skipping nulls and me. For example, [me, A, B, C]
        // gives "A, B..." with the plural suffix, and [me, A] gives "A" with the singular suffix.
        for (MeetMember p : rosters) {
            if (p == null || p.isMyself())
                continue;

            if (active_speackers_names.size() == MAX_SHOWN_SIZE) {
                hasMore = true;
                break;
            }
            active_speackers_names.add(NameUtils.getDisplayName((Roster) p));
        }
        // A list holding only me or nulls produces no toast.
        if (active_speackers_names.size() == 0) {
            return;
        }

        active_speakers.append(StringUtils.join(active_speackers_names, ", "));
        if (hasMore) active_speakers.append("...");
        if (active_speackers_names.size() == 1) {
            active_speakers.append(BinderAppDelegate.getString(R.string._is_speaking));
        } else {
            active_speakers.append(BinderAppDelegate.getString(R.string._are_speaking));
        }

        if (!StringUtils.isEmpty(active_speakers)) {
            UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                    active_speakers.toString(), false);
        }
    }

    private void showRosterAudioStatus(final Roster member) {
        // Toasts only for other members in a call, and only while roster notifications are
        // enabled.
        if (!isRosterNotificationEnabled() || member == null || member.isMyself() || !member.isInCallType()) {
            return;
        }

        // A member in neither VoIP nor telephony has left audio. The unmuted toast needs both
        // paths unmuted, so a mute on either one shows as muted.
        if (!member.isInVoipSession() && !member.isInTelephonySession()) {
            UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                    BinderAppDelegate.getFormattedString(R.string._left_audio_session, NameUtils.getDisplayName(member)), false);
        } else {
            if (!member.isVoipMuted() && !member.isTelephoneMuted()) {
                UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                        BinderAppDelegate.getFormattedString(R.string._is_unmuted, NameUtils.getDisplayName(member)), false);
            } else {
                UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                        BinderAppDelegate.getFormattedString(R.string._is_muted, NameUtils.getDisplayName(member)), false);
            }
        }
    }

    private void showRosterJoined(final Roster member) {
        // The joined toast needs a JOINED invite response, another member who is online and not
        // hidden.
        if (member == null || !isRosterNotificationEnabled()
                || member.getInviteResponse() != Roster.InviteResponse.JOINED) {
            return;
        }

        String roster_name = NameUtils.getDisplayName(member);
        if (member.isMyself() || !member.isOnlineStatus() || member.isHidden()) {
            return;
        }

        UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                BinderAppDelegate.getFormattedString(R.string._joined_Meet, roster_name), false);

    }

    private void showRosterLeft(final Roster member) {
        // The left toast uses the same filter as the joined toast, except that it does not check
        // online status.
        if (member == null || !isRosterNotificationEnabled()
                || member.getInviteResponse() != Roster.InviteResponse.JOINED)
            return;

        String roster_name = NameUtils.getDisplayName(member);
        if (member.isMyself() || member.isHidden()) {
            return;
        }

        UiUtils2.showToastIfVisible(BinderAppDelegate.getAppContext(),
                BinderAppDelegate.getFormattedString(R.string._left_Meet, roster_name), false);

    }

    /*---------------------------------ForegroundMonitor.ForegroundListener-------------------------------------------*/
    @Override
    public void onForeground() {
        // Video is rejoined on return when it is allowed or when the camera must be reopened, as
        // long as it is not already joined.
        if ((isVideoAllowed() || isNeedReopenCamera()) && !isVideoJoined()) {
            joinVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // The camera is reopened with the saved facing only after the video join
                    // succeeds. The reopen flag is cleared whether or not turning on the camera
                    // works.
                    if (isNeedReopenCamera() && getSavedCaptureSource() != null) {
                        turnOnMyVideo(getSavedCaptureSource(), new Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                            }

                            @Override
                            public void onFailed(MeetError error) {
                                Log.e(TAG, "Reopen camera failed after switching from background");
                            }
                        });
                        setNeedReopenCamera(false);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}",
                            error.getCode(), error.getMessage());
                }
            });
        }
    }

    @Override
    public void onBackground() {
        // In the background, joined video is always left. If my camera was on, its facing and the
        // reopen flag are saved first, because leaveVideo clears myVideoOn.
        if (isVideoJoined()) {
            if (isMyVideoOn()) {
                setVideoCaptureSource(getVideoCaptureSource());
                setNeedReopenCamera(true);
            }
            leaveVideo();
        }
    }
    /*-------------------------------------------------------------------------------------------*/

    @Subscribe
    public void onSubscribeEvent(final TaggedRequest event) {
        int eventId = event.getId();

        switch(eventId) {
            // Only event 167 is handled, and it reconnects media through resetSessionWithNewProxy.
            // Every other event is ignored.
            case 167:
                resetSessionWithNewProxy();
                break;
            default:
                break;
        }
    }

    public void onVideoDisconnected(MeetError error) {
        // Does what leaveVideo does to state, but keeps the renderer and does not call leave on
        // the provider.
        Log.e(TAG, "VideoDisconnected and error is " + error);
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if(MeetUiSettings.getOnVideoStatusChangeListener() != null) {
            MeetUiSettings.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoOn = false;
        EventBus.UserEvent event = new EventBus.UserEvent(1033);
        event.data = Boolean.FALSE;
        EventBus.post(event);
    }

    /**
     * reset call server with new proxy
     */
    private void resetSessionWithNewProxy() {
        Log.i(TAG, "resetSessionWithNewProxy");
        // With a session open, my screen share is stopped and a screen share is joined again.
        // Video is then left and the allow check decides whether to request a rejoin.
        if(sessionProvider != null) {
            stopScreenShare(null);
            checkToJoinScreenShare();

            leaveVideo();
            checkToJoinOrLeaveVideo();
        }
    }

    // used for meet server with expiration days.
    private MeetSessionContract.SessionEventListener timeLimitListener = new MeetSessionContract.SessionEventListener() {
        // Attached in every open path through setMeetInfoListener. It warns the host about the
        // time limit and ends the meet when it expires.
        @Override
        public void onSessionDurationUpdated(MeetSdk sessionProvider, long waitedTime) {
            long totalDurationTime;
            // Hosts use the local maximum duration, and other members use the value from the
            // server.
            if(!isHost()) {
                totalDurationTime = UsageLimits.getMeetDurationMaxFromServer();
            } else {
                totalDurationTime = UsageLimits.getMeetDurationMax();
            }

            long expiry = 0;
            // A maximum of zero leaves expiry at 0, so no warning fires.
            if(totalDurationTime != 0) {
                expiry = totalDurationTime - waitedTime;
            }

            // notify when the meet expires in 5 minutes.
            final long THRESHOLD = 5*60*1000;
            // Warns only the host, once, while fewer than THRESHOLD milliseconds remain. For
            // example, a 3,600,000 ms limit with 3,400,000 waited gives an expiry of 200,000,
            // which is below 300,000, so the warning fires.
            if(isHost() && !expiryWarningSent && expiry > 0 && expiry < THRESHOLD) {
                if(MeetUiSettings.getUserActionExceededCallback() != null) {
                    MeetUiSettings.getUserActionExceededCallback().onMeetWillExpire(getMeetId(), expiry, totalDurationTime);
                    // The flag is set only when a listener received the warning. If neither
                    // listener exists, the check repeats on every duration update.
                    expiryWarningSent = true;
                }

                MeetSessionImpl session = MeetClientImpl.getInstance().getMeetSession();
                if(session != null && session.getEventListener() != null) {
                    // The int cast applies before the division into minutes. For example,
                    // 3,600,000 total and 200,000 remaining give 60 and 3.
                    session.getEventListener().onSessionWillExpire(session,
                            (int)totalDurationTime/(60*1000), (int)expiry/(60*1000));
                    expiryWarningSent = true;
                }
            }
        }

        @Override
        public void onSessionUpToDate(MeetSdk sessionProvider) {
            Log.d(TAG, "onSessionUpToDate");
        }

        @Override
        public void onSessionExpired(MeetSdk sessionProvider) {
            // Only the host is notified, at most once. The notice reports the local maximum
            // duration, in milliseconds to one listener and in minutes to the other.
            if(isHost() && !expiredNotified) {
                long totalDurationTime = UsageLimits.getMeetDurationMax();
                if(MeetUiSettings.getUserActionExceededCallback() != null) {
                    MeetUiSettings.getUserActionExceededCallback().onMeetExpired(getMeetId(), totalDurationTime);
                    expiredNotified = true;
                }

                MeetSessionImpl session = MeetClientImpl.getInstance().getMeetSession();
                if(session != null && session.getEventListener() != null) {
                    session.getEventListener().onSessionExpired(session, (int)totalDurationTime/(60*1000));
                    expiredNotified = true;
                }
            }
            // The host ends the meet on every expiry callback, even after the notice was already
            // sent. Non-hosts do nothing here.
            if(isHost()) {
                endMeet(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        EventBus.FlagEvent event = new EventBus.FlagEvent(257);
                        EventBus.post(event);
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        Log.e(TAG, "End meet because of expiration failed and error code is " + meetError.getCode() +
                                ", error message is " + meetError.getMessage());
                    }
                });
            }
        }
    };
}
