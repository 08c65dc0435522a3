/*
 * Runs an audio call on top of a meet session, tracking call state from a host ring timer,
 * participant roster events from the event bus, and the API_MXCallFlag tag on the meet's binder.
 * The constructor registers on the bus, loads the binder into a BoardManager and subscribes to its
 * tags. The host then starts the call timer and invites the peer, first to the binder and then to
 * the meet. When the call turns into a full meet (more than two joined, the flag cleared, or
 * screen sharing), resumeAfterReconnect sets inCall to false and fires onMeetStarted. It then
 * releases the controller and the bus registration; callState, inCall and screenSharing are shared
 * by all these handlers.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Handler;

import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.AbsCallSession;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetModelHelper;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetParticipantModelHelper;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
public class AudioCallSessionImpl extends AbsCallSession implements BinderController.BinderTagListener, AudioCallSession {
    private final static String TAG = AudioCallSessionImpl.class.getSimpleName();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the session; onTimerExpired relies on this to update state on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Starts true and is only ever set to false, so once the call has become a meet or sharing has
     * begun, resumeAfterReconnect and the tag check do nothing.
     */
    private boolean inCall = true;
    private final Userboard userBinder;
    private final Meet meet;
    private AudioCallSession.EventListener listener;
    private boolean registered;
    /**
     * Stays null for the host until a peer joins, the timer expires or the host cancels; a joining
     * side starts at CONNECTED. release resets it to null.
     */
    private CallState callState;
    /**
     * Set to null by releaseCallController, and each later use checks for null first.
     */
    private BinderController callController;

    public AudioCallSessionImpl(User peer, Meet meet, MeetSession meetSession) {
        super(meetSession);
        this.meet = meet;
        // The registered flag pairs with this registration, so releaseCallController unregisters
        // only once.
        EventBus.register(this);
        registered = true;
        this.userBinder = MeetModelHelper.getUserBinderFromMeet(meet);
        callController = new BoardManager();
        // The listener is added before loading and subscribing, so tag events produced by those
        // calls can reach handleCallTagChanged.
        callController.addListeners(null, this);
        callController.loadBinder(userBinder, null);
        callController.subscribeTags();
        if (MeetManager.getInstance().isHost()) {
            startCallTimer();
            sendBinderInvitation(peer);
        } else {
            callState = CallState.CONNECTED;
        }
    }

    private void sendBinderInvitation(final User peer) {
        Log.i(TAG, "sendBinderInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
        } else {
            final Contact peerUser = UserModelHelper.getUserObject(peer);
            // The invitation is skipped without notice when the peer has no second user id or the
            // controller has already been released.
            if (!StringUtils.isEmpty(peerUser.getUserId2()) && callController != null) {
                // Both outcomes go on to sendMeetInvitation, so the meet invitation is still sent
                // when the binder invite fails.
                callController.sendInvite(null, Arrays.asList(new String[]{peerUser.getUserId2()}), null, null, null, 200,
                        null, false, true, new AsyncCallbacks.Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "sendBinderInvitation: onCompleted");
                                sendMeetInvitation(peer);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}", errorCode, errorMessage);
                                sendMeetInvitation(peer);
                            }
                        });
            }
        }
    }

    private void sendMeetInvitation(User peer) {
        Log.i(TAG, "sendMeetInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
        } else {
            Contact peerUser = UserModelHelper.getUserObject(peer);
            // The result is only logged; a failed meet invitation changes no call state, and the
            // timer can still end the call as NO_ANSWER.
            MeetManager.getInstance().inviteParticipants(null, Arrays.asList(new String[]{peerUser.getUserId2()}), null, null, null, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "sendMeetInvitation: completed");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "sendMeetInvitation: error={}", error);
                }
            });
        }
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void sendDtmfCode(char code) {
        // DTMF is not available for this session type, so callers must not call this method.
        throw new UnsupportedOperationException("Not support for Acme Audio");
    }

    @Override
    public void onBinderTagsCreated(List<KeyValue> binderTags) {
        handleCallTagChanged(binderTags);
    }

    @Override
    public void onBinderTagsUpdated(List<KeyValue> binderTags) {
        handleCallTagChanged(binderTags);
    }

    /**
     * Deleted tags are ignored; only created or updated tags can move the call into a meet.
     */
    @Override
    public void onBinderTagsDeleted(List<KeyValue> binderTags) {
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    protected void onTimerExpired() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With fewer than two joined (for example the host alone, count 1) and still in
                // call, the call is marked NO_ANSWER. The superclass hangup is called directly so
                // this class's override does not overwrite that state with CANCELED.
                if (getJoinedCount() < 2 && isInCall()) {
                    callState = CallState.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                    AudioCallSessionImpl.super.hangup(null);
                }
            }
        });
    }

    @Override
    protected void onSharingStarted() {
        inCall = false;
        screenSharing = true;
        clearCallFlag();
    }

    /**
     * Clears API_MXCallFlag on the binder. releaseCallController runs only after the update
     * succeeds, so on error the controller and bus registration are kept.
     */
    private void clearCallFlag() {
        // update the API_MXCallFlag
        if (callController != null) {
            Map<String, String> data = new HashMap<>();
            data.put("API_MXCallFlag", Boolean.FALSE.toString());
            callController.createOrUpdateTags(data, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseCallController();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void setEventListener(AudioCallSession.EventListener listener) {
        this.listener = listener;
        // A null listener tears down the whole session. A non-null listener set after more than
        // two participants have already joined, for example three, moves straight to the meet.
        if (listener == null) {
            release();
        } else {
            if (getJoinedCount() > 2) {
                resumeAfterReconnect();
            }
        }
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public User getPeer() {
        // Returns the first participant whose roster is not the local user, or null when the list
        // is null or holds only the local user.
        List<MeetParticipant> list = meetSession.getParticipants();
        if (list != null) {
            for (MeetParticipant participant : list) {
                Roster roster = MeetParticipantModelHelper.getSessionRoster(participant);
                if (roster != null && !roster.isMyself()) {
                    return new User(roster);
                }
            }
        }
        return null;
    }

    @Override
    public void onSessionEnded(MeetSession session) {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);
        // Only an unset or active state becomes ENDED; states such as NO_ANSWER or CANCELED are
        // kept, so the listener sees why the call stopped.
        if (callState == null ||
                callState == CallState.CONNECTED ||
                callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }

        if (listener != null) {
            listener.onCallStateChanged(callState);
            listener.onCallSessionEnded(this);
        }
    }

    /**
     * Each bus handler reacts only to the ids listed in its switch and ignores any other id.
     */
    @Subscribe
    public void onSubscribeEvent(EventBus.PayloadEvent evt) {
        switch (evt.getId()) {
            case 2058:
                if (!screenSharing) {
                    resumeAfterReconnect();
                }
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        switch (event.getId()) {
            // One id calls updateWakeLock(true) and the other calls updateWakeLock(false).
            case 1794:
                MeetManager.getInstance().updateWakeLock(true);
                break;
            case 1795:
                MeetManager.getInstance().updateWakeLock(false);
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.QuadEvent evt) {
        switch (evt.getId()) {
            case 517:
            case 519:
                if (!screenSharing) {
                    resumeAfterReconnect();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.UserEvent evt) {
        switch (evt.getId()) {
            case 1025:
                // Read once, so both checks below use the same count.
                int peerCount = getJoinedCount();
                // CONNECTING is set only when exactly two are joined and the event is another user
                // who has joined, for example host plus peer equals 2.
                if (listener != null && !evt.meet.isMyself()
                        && evt.meet.getInviteResponse() == Roster.InviteResponse.JOINED && peerCount == 2) {
                    callState = CallState.CONNECTING;
                    listener.onCallStateChanged(callState);
                }
                boolean otherPeerJoining = !evt.meet.isMyself() && evt.meet.getInviteResponse() == Roster.InviteResponse.WAIT_FOR_RESPONSE;
                // The call becomes a meet when three or more have joined, or when another user is
                // still being invited while the participant count is above two.
                if (peerCount > 2 || (otherPeerJoining && getParticipantCount() > 2)) {
                    resumeAfterReconnect();
                }
                break;
            case 1026:
                // CONNECTED is reached only from CONNECTING, and only when the other user's update
                // is of type Voip and they are in the voip session.
                boolean audioJoined = evt.meet.getUpdateType() == Roster.UpdateType.Voip &&
                        evt.meet.isInVoipSession();
                if (listener != null && !evt.meet.isMyself() && callState == CallState.CONNECTING
                        && audioJoined) {
                    callState = CallState.CONNECTED;
                    listener.onCallStateChanged(callState);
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
        }
    }

    @Override
    public void onReconnected(MeetSession session) {
        // After the superclass handles the reconnect, the roster is read again so that a peer
        // already in voip still moves the call from CONNECTING to CONNECTED.
        super.onReconnected(session);
        checkPeerJoined();
    }

    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
        } else {
            List<MeetParticipant> list = meetSession.getParticipants();
            if (list != null) {
                for (MeetParticipant participant : list) {
                    Roster roster = MeetParticipantModelHelper.getSessionRoster(participant);
                    // Only the first roster that is not the local user is checked; the loop stops
                    // there whether or not the state changes.
                    if (roster != null && !roster.isMyself()) {
                        boolean audioJoined = roster.isInVoipSession();
                        if (listener != null && callState == CallState.CONNECTING && audioJoined) {
                            callState = CallState.CONNECTED;
                            listener.onCallStateChanged(callState);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void resumeAfterReconnect() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", inCall);
        if (!inCall) {
            Log.w(TAG, "notifyMeetStarted: not in call");
        } else if (!checkReconnecting()) {
            reconnectTask = null;
            // Cleared before notifying, so later bus or tag triggers return early at the check
            // above and onMeetStarted fires only once.
            inCall = false;
            // Only binders with API calls enabled need the flag cleared. releaseCallController then
            // runs again after that update, and the null and registered checks make that second
            // run do nothing.
            if (userBinder != null && userBinder.isApiCallEnabled()) {
                clearCallFlag();
            }
            if (listener != null) {
                listener.onMeetStarted(this, meetSession);
            }
            releaseCallController();
        }
    }

    @Override
    public void hangup(AsyncCallbacks.Callback<String> callback) {
        // A host hanging up before the peer joins (joined count 1) reports CANCELED before the
        // superclass hangup runs.
        if (MeetManager.getInstance().isHost() && getJoinedCount()<2) {
            callState = CallState.CANCELED;
            if (listener != null) {
                listener.onCallStateChanged(callState);
            }
        }
        super.hangup(callback);
    }

    @Override
    protected void release() {
        super.release();
        callState = null;
        releaseCallController();
    }

    /**
     * Safe to run more than once: the null check and the registered flag make each release step
     * happen at most once.
     */
    private void releaseCallController() {
        if (callController != null) {
            callController.release();
            callController = null;
        }
        if (registered) {
            EventBus.unregister(this);
            registered = false;
        }
    }

    private void handleCallTagChanged(List<KeyValue> binderTags) {
        if (binderTags != null) {
            for (KeyValue tag : binderTags) {
                if ("API_MXCallFlag".equals(tag.getKey())) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, null included, gives false.
                    Boolean newValue = Boolean.valueOf(tag.getValue());
                    Log.i(TAG, "handleCallTagChanged: new value={}", newValue);
                    // Acts only when the tag differs from inCall and is false, meaning the flag
                    // was cleared while still in call. When not screen sharing, this moves the
                    // call into the meet; only the first matching tag is read.
                    if (inCall != newValue) {
                        if (!newValue && !screenSharing) { // is exit call
                            resumeAfterReconnect();
                        }
                    }
                    break;
                }
            }
        }
    }
}
