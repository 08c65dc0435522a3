/*
 * Wraps a one-to-one call in a session that tracks whether it is still a plain call and turns it
 * into a full meet when the roster, bus events, binder updates or screen sharing call for it. The
 * constructor registers on the event bus and loads the live session's binder through a
 * BoardManager, and a host also starts the call timer. Bus events and binder updates lead to
 * resumeAfterReconnect, and sharing leads to switchCallToMeet; both clear inCall, invite the peer
 * when hosting, and end by calling unregisterListeners. That call nulls binderInteractor and
 * unregisters from the bus, so any step that needs the binder must run before it. Call-state
 * changes are written to the call log through the static updateCallStatus overloads.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.AbsCallSession;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallModelHelper;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
public class CallSessionImpl extends AbsCallSession implements UCCallSession {
    private static final String TAG = CallSessionImpl.class.getSimpleName();

    private Call call;
    private UCCallSession.EventListener eventListener;
    /**
     * Starts true and is only ever set to false. Once false, resumeAfterReconnect returns at once,
     * so the switch to a meet happens at most once through that path.
     */
    private boolean inCall;
    /**
     * Guards EventBus.unregister, so unregisterListeners can run from both release and the
     * switch-to-meet paths without unregistering twice.
     */
    private boolean registered;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * session; onTimerExpired relies on it to run its state check there.
     */
    private Handler handler = new Handler();
    private final UserCallLog callLog;
    /**
     * Nulled by unregisterListeners; every later use checks for null first.
     */
    private BoardManager binderInteractor;

    public CallSessionImpl(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        this.callLog = CallModelHelper.getCallLog(this.call);

        // From here until unregisterListeners, the @Subscribe methods below receive bus events.
        EventBus.register(this);
        registered = true;
        inCall = true;

        binderInteractor = new BoardManager();
        // Of these callbacks, only onBinderUpdated does anything; the rest are empty.
        binderInteractor.addListeners(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean hasNextPage) {
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String reason) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String reason) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
                if (binderInteractor == null || screenSharing) {
                    return;
                }
                // Past the guard below, the binder is not flagged as a call, so the check that
                // follows holds only while inCall is still true. For example, with the binder flag
                // false and inCall true, the session resumes as a meet.
                final Binder2 binder = binderInteractor.getBinder();
                if (binder == null || binder.isCall()) {
                    return;
                }
                if (binder.isCall() != inCall) {
                    resumeAfterReconnect();
                }
            }

            @Override
            public void onBinderDeleted() {
            }
        }, null);
        // Loads the binder of the current live session; the listener above is notified as it loads
        // and updates.
        binderInteractor.loadBinderById(MeetManager.getInstance().getLiveSessionId(), null);

        // Only the host starts the timer, so only the host auto-ends an unanswered or unconnected
        // call in onTimerExpired.
        if (MeetManager.getInstance().isHost()) {
            startCallTimer();
        }
    }

    @Override
    public Call getCall() {
        return call;
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        MeetManager.getInstance().sendDtmfCode(code);
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.QuadEvent event) {
        int id = event.getId();
        switch (id) {
            // Either listed id switches to a meet, unless screen sharing has already done so
            // through onSharingStarted.
            case 517:
            case 519:
                if (!screenSharing) {
                    resumeAfterReconnect();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        int id = event.getId();
        switch (id) {
            // These two ids turn the wake lock on and off respectively.
            case 1794:
                MeetManager.getInstance().updateWakeLock(true);
                break;
            case 1795:
                MeetManager.getInstance().updateWakeLock(false);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.UserEvent event) {
        int id = event.getId();
        switch (id) {
            case 1025:
                // The session becomes a meet when more than two have joined, or when someone else
                // is waiting to respond and there are more than two participants. Three joined
                // resumes; two joined plus a pending non-self invitee with three participants
                // resumes; two joined with two participants stays a call.
                int joinedCount = getJoinedCount();
                boolean isPending = !(event.meet.isMyself()) && (event.meet.getInviteResponse() ==
                        Roster.InviteResponse.WAIT_FOR_RESPONSE);
                if (joinedCount > 2 || (isPending && getParticipantCount() > 2)) {
                    resumeAfterReconnect();
                }
                break;
            case 1027:
                endMeetIfAlone();
                break;
            case 1030:
                if (!screenSharing) {
                    resumeAfterReconnect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTimerExpired() {
        // The state check and update are posted to the handler's thread, not run on the timer's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (meetSession == null || call == null) {
                    return;
                }
                Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                final CallState callState = call.getState();
                // RINGING becomes NO_ANSWER and INITIALIZED becomes FAILED; any other state, such
                // as CONNECTED, is left as it is.
                if (callState == CallState.RINGING) {
                    updateCallStatus(call, CallState.NO_ANSWER, null);
                } else if (callState == CallState.INITIALIZED) {
                    updateCallStatus(call, CallState.FAILED, null);
                } else {
                    Log.w(TAG, "startTimer: {} is ignoring", callState);
                }
            }
        });
    }

    @Override
    public void onReconnecting(MeetSession session) {
        // Each reconnect callback runs the superclass logic first, then forwards to the listener.
        // Both a failure and a timeout are reported as onCallSessionReconnectFailed.
        super.onReconnecting(session);

        if (eventListener != null) {
            eventListener.onCallSessionReconnecting(this);
        }
    }

    @Override
    public void onReconnected(MeetSession session) {
        Log.i(TAG, "onReconnected");
        super.onReconnected(session);

        if (eventListener != null) {
            eventListener.onCallSessionReconnected(this);
        }
    }

    @Override
    public void onReconnectFailed(MeetSession session) {
        Log.i(TAG, "onReconnectFailed");
        super.onReconnectFailed(session);

        if (eventListener != null) {
            eventListener.onCallSessionReconnectFailed(this);
        }
    }

    @Override
    public void onReconnectTimeout(MeetSession session) {
        Log.i(TAG, "onReconnectTimeout");
        super.onReconnectTimeout(session);

        if (eventListener != null) {
            eventListener.onCallSessionReconnectFailed(this);
        }
    }

    @Override
    public void onSessionEnded(MeetSession meetSession) {
        Log.i(TAG, "onSessionEnded");
        // The listener is told before release, because release clears eventListener.
        if (eventListener != null) {
            eventListener.onCallSessionEnded(this);
        }
        release();
    }

    @Override
    protected boolean endMeetIfAlone() {
        // The call log is marked ENDED only when the superclass actually ended the meet and the
        // call was CONNECTED at that point.
        boolean ended = super.endMeetIfAlone();
        if (ended) {
            if (call != null) {
                final CallState oldState = call.getState();
                Log.i(TAG, "onRosterLeft: old state={}", oldState);
                if (oldState == CallState.CONNECTED) {
                    updateCallStatus(call, CallState.ENDED, null);
                }
            }
        }
        return ended;
    }

    @Override
    public void hangup(AsyncCallbacks.Callback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }

        hungUp = true;

        final CallState oldState = call.getState();
        Log.i(TAG, "hangup: old state={}", oldState);
        // A connected call is logged as ENDED. A host whose call is still INITIALIZED, RINGING or
        // CONNECTING logs CANCELED instead. For example, a host hanging up while RINGING logs
        // CANCELED only. A non-host always goes on to super.hangup, and the listener is passed on
        // only in that branch.
        if (oldState == CallState.CONNECTED) {
            updateCallStatus(call, CallState.ENDED, null);
        }

        if (MeetManager.getInstance().isHost()) {
            if (oldState == CallState.INITIALIZED ||
                    oldState == CallState.RINGING ||
                    oldState == CallState.CONNECTING) {
                updateCallStatus(call, CallState.CANCELED, null);
            }
        } else {
            super.hangup(listener);
        }
    }

    @Override
    public void setEventListener(UCCallSession.EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Update a call's status.
     */
    public static void updateCallStatus(Call call,
                                        CallState newStatus,
                                        final AsyncCallbacks.Callback<Void> callback) {
        // The call log is resolved through CallModelHelper. With a null call, no log or a null
        // status, this only logs and returns, and the callback is never invoked.
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);

        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallModelHelper.getCallLog(call);
        }

        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance()
                .makeUserCallLogsInteractor()
                .updateCallLogStatus(callLog, newStatus.getValue(), callback);
    }

    /**
     * Same as the overload above, but it also sends the meet id and meet binder id through
     * updateCallLog.
     */
    public static void updateCallStatus(Call call,
                                        CallState newStatus,
                                        String meetId,
                                        String meetBinderId,
                                        final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);

        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallModelHelper.getCallLog(call);
        }

        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance()
                .makeUserCallLogsInteractor()
                .updateCallLog(callLog, newStatus.getValue(), meetId, meetBinderId, callback);
    }

    public static void sendCallFeed(Call call, CallState status) {
    }

    /**
     * Looks up a group binder for the owner and the peer. If none is returned, it creates one with
     * createBinderLegacy. Errors from either request are logged and passed to the callback.
     */
    public static void checkPrivateChatExisting(final String peerUserId,
                                                final AsyncCallbacks.Callback<Userboard> callback) {
        // An empty peer id fails fast with error 404 on the callback and sends no request.
        if (StringUtils.isEmpty(peerUserId)) {
            Log.w(TAG, "checkPrivateChatExisting(), peer user id cannot be empty!");
            if (callback != null) {
                callback.onError(404, "no peer user id!");
            }
            return;
        }

        final UserBinderApi interactor = new UserBinderManager();
        BinderService service = MyProfileInteractorImpl.getInstance();
        String userId = service.getOwner().getUserId2();

        final InviteesVO invitees = new InviteesVO();
        // The owner id is added only if non-empty, so the invitee list can hold one or two ids.
        List<String> uids = new ArrayList<String>();
        if (StringUtils.isNotEmpty(userId)) {
            uids.add(userId);
        }
        if (StringUtils.isNotEmpty(peerUserId)) {
            uids.add(peerUserId);
        }
        invitees.setUserIds(uids);
        interactor.retrieveConversations(invitees, new AsyncCallbacks.Callback<List<Userboard>>() {
            @Override
            public void onCompleted(List<Userboard> response) {
                if (response == null || response.isEmpty()) {
                    interactor.createBinderLegacy(invitees, new AsyncCallbacks.Callback<Userboard>() {
                        @Override
                        public void onCompleted(Userboard resultBinder) {
                            if (callback != null) {
                                callback.onCompleted(resultBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }
                        }
                    });
                } else {
                    // When several conversations come back, only the first is used.
                    final Userboard userBinder = response.get(0);
                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    protected void onSharingStarted() {
        // screenSharing is set first so that bus and binder handlers that check it skip
        // resumeAfterReconnect; switchCallToMeet performs the switch instead.
        screenSharing = true;
        inCall = false;
        switchCallToMeet();
    }

    private void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        if (call == null) {
            return;
        }

        final String inviteeId = call.getPeerUserId();
        Log.i(TAG, "invitePeerToMeet: peerUserId={}", inviteeId);
        // No invite is sent without a peer id or once binderInteractor has been released.
        if (StringUtils.isEmpty(inviteeId) || binderInteractor == null) {
            return;
        }

        // The result is only logged; failure does not change session state.
        binderInteractor.sendInvite(null,
                Arrays.asList(inviteeId),
                null,
                null,
                null,
                200,
                null,
                false,
                true,
                new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "invitePeerToMeet: onCompleted");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", errorCode, message);
                    }
                });
    }

    @Override
    protected void resumeAfterReconnect() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", inCall);

        // Clearing inCall before notifying means any re-entrant call from the listener returns at
        // this check.
        if (!inCall) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        // While checkReconnecting reports true, this returns with inCall still true, so a later
        // event can retry the switch.
        if (checkReconnecting()) {
            return;
        }

        inCall = false;
        if (eventListener != null) {
            eventListener.onMeetStarted(CallSessionImpl.this, meetSession);
        }

        if (MeetManager.getInstance().isHost()) {
            invitePeerToMeet();
        }

        // Runs last because invitePeerToMeet needs binderInteractor, which this nulls.
        unregisterListeners();
    }

    /**
     * Switch the call to a meet, then clear the call flag and, as host, invite the peer to the meet binder
     */
    private void switchCallToMeet() {
        Log.i(TAG, "switchCall: switching");

        MeetManager.getInstance().archiveMeet(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "switchCallToMeet: completed");

                // setCallFlag must run before unregisterListeners, because unregisterListeners
                // nulls binderInteractor and setCallFlag returns early without it. These steps run
                // only when archiveMeet succeeds; on error the session stays registered.
                setCallFlag();

                if (MeetManager.getInstance().isHost()) {
                    invitePeerToMeet();
                }

                unregisterListeners();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    protected void release() {
        // After super.release, the listener is cleared and the session leaves the bus. If
        // unregisterListeners already ran, the null check and the registered flag make this pass
        // do nothing.
        super.release();
        this.eventListener = null;
        unregisterListeners();
    }

    private void unregisterListeners() {
        // binderInteractor is released before being nulled, so its listener stops receiving binder
        // updates.
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }

        if (registered) {
            EventBus.unregister(this);
            registered = false;
        }
    }

    /**
     * Set a binder attribute which will indicate the binder is call or not.
     */
    private void setCallFlag() {
        if (binderInteractor == null) {
            return;
        }

        Map<String, String> properties = new HashMap<String, String>();
        // Writes the string "false" under this tag key, marking the binder as no longer a call.
        properties.put("API_MXCallFlag", Boolean.FALSE.toString());
        binderInteractor.createOrUpdateTags(properties, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "setCallFlag: completed");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setCallFlag: errorCode={}, message={}", errorCode, message);
            }

        });
    }

}
