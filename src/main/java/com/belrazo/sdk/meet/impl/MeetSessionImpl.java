/*
 * Adapts the shared MeetManager singleton to the MeetSession interface. Each instance wraps one
 * Meet, registers itself on the EventBus when built, and turns flag and stop events posted there
 * into calls on the current EventListener. Participant lists, invitations, leaving and muting all
 * read live state from MeetManager rather than from the wrapped Meet, so they reflect whatever
 * meet the manager currently holds. The action listeners are only stored here and exposed through
 * getters for other code to read. The instance stays registered until a flag event with id 257
 * arrives, after which no further events reach it.
 */
package com.belrazo.sdk.meet.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetSessionImpl implements MeetSession {
    private static final String TAG = MeetSessionImpl.class.getSimpleName();

    private final Meet meet;
    /**
     * May be null. Every dispatch below checks it first, so events that arrive before
     * setEventListener are dropped rather than queued.
     */
    private EventListener eventListener;

    /**
     * These four are set by the setters below and read back only through the matching public
     * getters; this class never invokes them itself.
     */
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<MeetParticipant> memberProfileActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;

    public MeetSessionImpl(Meet meet) {
        this.meet = meet;
        // This registration is what lets the @Subscribe handlers below receive events. It is
        // undone only in unregisterEventBus.
        EventBus.register(this);
    }

    @Override
    public Meet getMeet() {
        Log.i(TAG, "getMeet() returned: " + meet);
        return meet;
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(TAG, "createMeetFragment() called");

        // A new fragment is built on each call, and it is given no reference to this session or
        // its Meet.
        return new LiveMeetFragment();
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        Log.i(TAG, "getParticipants() called");

        // A fresh list is built on each call, so callers may change it freely. A null list from
        // the manager yields an empty list, never null.
        List<MeetParticipant> meetParticipantList = new ArrayList<>();

        List<MeetMember> participantList = MeetManager.getInstance().getParticipants();
        if (participantList != null) {
            for (MeetMember participant : participantList) {
                // Only members that are Roster instances are kept, and only when DataMapper maps
                // them to a non-null participant.
                if (participant != null && participant instanceof Roster) {
                    Roster roster = (Roster) participant;
                    MeetParticipant meetParticipant = DataMapper.mapSessionRosterToMeetParticipant(roster);
                    if (meetParticipant != null) {
                        meetParticipantList.add(meetParticipant);
                    }
                }
            }
        }

        return meetParticipantList;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        Log.i(TAG, "setEventListener() called with: eventListener = {}", eventListener);
        this.eventListener = eventListener;
    }

    @Override
    public void inviteParticipants(final String orgId, final List<String> uniqueIDs, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}", orgId, uniqueIDs, apiCallback);

        final MeetManager liveMeetManager = MeetManager.getInstance();
        String sessionId = liveMeetManager.getMeetId();
        // The invitation is sent only after the session owner's capabilities come back. If that
        // fetch fails, the error message is passed on with code 502 and no invite is sent.
        UserCapabilityManager.getInstance().fetchSessionOwnerCap2(sessionId, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // A limit of zero or less turns off the size check below.
                long sessionUserMax = UsageLimits.getSessionUsersMaxFromServer();
                // The head count is the new invitees plus members already JOINED. For example, 3
                // invitees with 4 joined gives 7, which is rejected under a limit of 6 and
                // accepted under 8. Members who are invited but not yet joined are not counted.
                int attendeeNum = uniqueIDs.size();
                List<MeetMember> participantList = liveMeetManager.getParticipants();
                if (participantList != null) {
                    for (MeetMember participant : participantList) {
                        if (participant != null && participant instanceof Roster) {
                            Roster roster = (Roster) participant;
                            if (roster.getInviteResponse() == Roster.InviteResponse.JOINED) {
                                attendeeNum++;
                            }
                        }
                    }
                }

                // When the limit is exceeded, the UI callback from MeetUiSettings is told the
                // limit if one is set, the caller gets error 502, and nothing is sent.
                if (sessionUserMax > 0 && attendeeNum > sessionUserMax) {
                    if (MeetUiSettings.getUserActionExceededCallback() != null) {
                        MeetUiSettings.getUserActionExceededCallback().onSessionUsersExceeded(sessionUserMax);
                    }
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        apiCallback.onError(502, "inviteParticipants(), Number of meet members exceeded.");
                    }
                } else {
                    Roster myRoster = liveMeetManager.getMyRoster();
                    // An empty orgId falls back to my roster's group id, so that case needs a
                    // roster. A non-empty orgId goes ahead even when the roster is null.
                    if (TextUtils.isEmpty(orgId) && myRoster == null) {
                        Log.e(TAG, "inviteParticipants failed with my roster null.");
                        if (apiCallback != null) {
                            apiCallback.onError(502, "inviteParticipants(), my roster is null.");
                        }
                        return;
                    }
                    Map<String, List<String>> orgUniqueIds = new HashMap<>();
                    // The map holds exactly one entry, keyed by the chosen org and mapping to all
                    // the given ids.
                    orgUniqueIds.put(TextUtils.isEmpty(orgId) ? myRoster.getGroupId() : orgId, uniqueIDs);
                    // Every other invite argument is null or empty; only the org-to-ids map is
                    // used. A failure is reported as 502 whatever code the MeetError carries.
                    MeetManager.getInstance().inviteParticipants(null, null, null, null, orgUniqueIds, "", new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "inviteParticipants: success");
                            if (apiCallback != null) {
                                apiCallback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                            if (apiCallback != null) {
                                apiCallback.onError(502, error.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (apiCallback != null) {
                    apiCallback.onError(502, message);
                }
            }
        });
    }

    @Override
    public void endOrLeaveMeet(final AsyncCallbacks.Callback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);

        // The id is captured before leaving so that the success callback reports the id of the
        // meet that was left.
        final String meetId = MeetManager.getInstance().getMeetId();
        MeetManager.getInstance().leaveOrEndMeet(new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                // On success the event listener is notified before the caller. On failure only the
                // caller hears of it, with the MeetError's own code, unlike inviteParticipants,
                // which always reports 502.
                if (eventListener != null) {
                    eventListener.onSessionEnded(MeetSessionImpl.this);
                }
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        Log.i(TAG, "setInviteMemberActionListener() called with: inviteMemberActionListener = {}", inviteMemberActionListener);
        this.inviteMemberActionListener = inviteMemberActionListener;
    }

    public ActionListener<MeetParticipant> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<MeetParticipant> memberProfileActionListener) {
        Log.i(TAG, "setMemberProfileActionListener() called with: memberProfileActionListener = {}", memberProfileActionListener);
        this.memberProfileActionListener = memberProfileActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> endOrLeaveMeetActionListener) {
        Log.i(TAG, "setEndOrLeaveMeetActionListener() called with: endOrLeaveMeetActionListener = {}", endOrLeaveMeetActionListener);
        this.endOrLeaveMeetActionListener = endOrLeaveMeetActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener) {
        Log.i(TAG, "setSwitchToNormalViewActionListener() called with: switchToNormalViewActionListener = {}", switchToNormalViewActionListener);
        this.switchToNormalViewActionListener = switchToNormalViewActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    public void mute(final boolean mute, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", mute, apiCallback);

        Roster me = MeetManager.getInstance().getMyRoster();
        if (me == null) {
            Log.e(TAG, "mute failed with my roster null.");
            if (apiCallback != null) {
                apiCallback.onError(0, "");
            }
            return;
        }

        if (!me.isInVoipSession() || MeetManager.getInstance().getVoipProvider() == null) {
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.", me.isInVoipSession(), MeetManager.getInstance().getVoipProvider());
            if (apiCallback != null) {
                apiCallback.onError(0, "");
            }
            return;
        }

        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "mute() success.");
                if (apiCallback != null) {
                    apiCallback.onCompleted(response);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}", error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        };

        // The provider is called only when the request changes the current state. Asking for the
        // state already held, such as mute(true) while already muted, completes at once with null.
        if (!mute && me.isVoipMuted()) {
            // Currently muted, unmute now
            MeetManager.getInstance().getVoipProvider().unmute(callback);
        } else if (mute && !me.isVoipMuted()) {
            // Currently unmuted, mute now
            MeetManager.getInstance().getVoipProvider().mute(callback);
        } else {
            Log.i(TAG, "mute() done, already in {} status.", mute ? "mute" : "unmute");
            if (apiCallback != null) {
                apiCallback.onCompleted(null);
            }
        }
    }

    /**
     * Flag ids are matched as literal values, and ids not listed are ignored. Id 257 unregisters
     * this session before reporting onSessionEnded, so later events of either kind no longer reach
     * it.
     */
    @Subscribe
    public void onSubscribeEvent(EventBus.FlagEvent evt) {

        switch (evt.getId()) {

            case 257:

                unregisterEventBus();
                if (eventListener != null) {
                    eventListener.onSessionEnded(MeetSessionImpl.this);
                }
                break;

            case 265:
                if (eventListener != null) {
                    eventListener.onReconnecting(MeetSessionImpl.this);
                }
                break;
            case 264:
                if (eventListener != null) {
                    eventListener.onReconnected(MeetSessionImpl.this);
                }
                break;
            case 263:
                if (eventListener != null) {
                    eventListener.onReconnectFailed(MeetSessionImpl.this);
                }
                break;
            case 266:
                if (eventListener != null) {
                    eventListener.onReconnectTimeout(MeetSessionImpl.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stop event ids 1794 and 1795 map to VoIP joined and VoIP left, and all other ids are
     * ignored. The listener is read through getEventListener, which returns the same field.
     */
    @Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        switch (event.getId()) {
            case 1794:
                if (getEventListener() != null) {
                    getEventListener().onVoipJoined(MeetSessionImpl.this);
                }
                break;
            case 1795:
                if (getEventListener() != null) {
                    getEventListener().onVoipLeft(MeetSessionImpl.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counterpart of the registration in the constructor; it is called only from the 257 case.
     */
    private void unregisterEventBus() {
        EventBus.unregister(this);
    }
}
