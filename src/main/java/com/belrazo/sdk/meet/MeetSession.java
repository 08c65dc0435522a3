package com.belrazo.sdk.meet;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;

import java.util.List;

/**
 * Handle for one Meet, delivered through the ApiCallback of MeetClient.joinMeet,
 * startMeetWithMeetID or startMeetWithTopic. The action listener setters report taps made inside
 * the Meet view, not calls made through this interface. For example, an invite tap reaches
 * setInviteMemberActionListener, and inviteParticipants still has to be called to send
 * invitations. endOrLeaveMeet ends the Meet for its owner but only leaves it for a participant,
 * and its callback carries a String rather than Void. Callers in this package check the
 * getParticipants result for null before walking it. They treat an entry whose roster is not
 * isMyself as a remote participant.
 */
public interface MeetSession {

    /**
     * Get Meet instance.
     *
     * @return the Meet instance
     */
    Meet getMeet();

    /**
     * Create the fragment which is used to holder Meet content view.
     *
     * @return the fragment instance.
     */
    Fragment createMeetFragment();

    /**
     * Invite participants to this Meet session.
     *
     * @param email the invite email content.
     * @param invitees users to be invited.
     * @param callback the callback to receive success or error response.
     */
    void inviteParticipants(String email, List<String> invitees, AsyncCallbacks.Callback<Void> callback);

    /**
     * Get the participant list currently in the Meet.
     *
     * @return the participant list.
     */
    List<MeetParticipant> getParticipants();

    /**
     * Set the session event listener, which is used to receive the Meet session event.
     *
     * @param listener the Meet session event listener.
     */
    void setEventListener(EventListener listener);

    /**
     * Set the Meet session action listener, which is used to receive the action of invite members to meet from Meet view.
     *
     * @param listener the Meet session action listener.
     */
    void setInviteMemberActionListener(ActionListener<Void> listener);

    /**
     * Set the Meet session action listener, which is used to receive the action of switch Meet view to normal mode from Meet view.
     *
     * @param listener the Meet session action listener.
     */
    void setSwitchToNormalViewActionListener(ActionListener<Void> listener);

    /**
     * Set the Meet session action listener, which is used to receive the action of hangup or end the Meet from Meet view.
     *
     * @param listener the Meet session action listener.
     */
    void setEndOrLeaveMeetActionListener(ActionListener<Void> listener);

    /**
     * Set the Meet session action listener, which is used to receive the action of view the member's profile from Meet view.
     *
     * @param listener the Meet session listener.
     */
    void setMemberProfileActionListener(ActionListener<MeetParticipant> listener);

    /**
     * End the Meet if you're the owner of this Meet, or leave the Meet if you're a participant of this Meet.
     *
     * @param callback the callback to receive success or error response.
     */
    void endOrLeaveMeet(AsyncCallbacks.Callback<String> callback);

    /**
     * Receives session events. None of these methods has a default body, so every implementation
     * must supply all of them, including the reconnect and screen-share callbacks. The expiry
     * callbacks give their times in seconds. onSessionWillExpire reports both when expiry begins
     * and how much time is left. onSessionExpired reports the time left after the session has
     * already expired.
     */
    interface EventListener {
        /**
         * The callback when some user(s) are invited to Meet.
         *
         * @param session the Meet session info
         * @param users the users which being invited
         */
        void onUserInvited(MeetSession session, List<User> users);

        /**
         * The callback when the Meet session is ended.
         *
         * @param session the Meet session info
         */
        void onSessionEnded(MeetSession session);

        /**
         * The callback when the Meet session is about to expire or expired.
         *
         * @param session     the Meet session info
         * @param timeToBegin the time to begin (in seconds) that current Meet session will be expired.
         * @param timeLeft    the time left (in seconds) that current Meet session will be expired.
         */
        void onSessionWillExpire(MeetSession session, int timeToBegin, int timeLeft);

        /**
         * The callback when the Meet session is expired.
         *
         * @param session the Meet session info
         * @param left    the time left (in seconds) which current Meet session has been expired.
         */
        void onSessionExpired(MeetSession session, int left);

        /**
         * The callback when the audio connection is established.
         *
         * @param session the Meet session info.
         */
        void onVoipJoined(MeetSession session);

        /**
         * The callback when this user leaves the audio connection.
         *
         * @param session the Meet session info.
         */
        void onVoipLeft(MeetSession session);

        /**
         * The callback when the video connection is established.
         *
         * @param session the Meet session info.
         */
        void onVideoJoined(MeetSession session);

        /**
         * The callback when this user leaves the video connection.
         *
         * @param session the Meet session info.
         */
        void onVideoLeft(MeetSession session);

        /**
         * The callback when someone starts to share the screen.
         *
         * @param session the Meet session info.
         */
        void onScreenShareStarted(MeetSession session);

        /**
         * The callback when someone stops sharing the screen.
         *
         * @param session the Meet session info.
         */
        void onScreenShareEnded(MeetSession session);

        /**
         * The callback when the Meet recording URL is ready.
         *
         * @param url recording URL.
         */
        void onRecordingURLReady(MeetSession session, String url);

        /**
         * The callback when Meet session is reconnecting.
         *
         * @param session the Meet session info.
         */
        void onReconnecting(MeetSession session);

        /**
         * The callback when Meet session is reconnected successfully.
         *
         * @param session the Meet session info.
         */
        void onReconnected(MeetSession session);

        /**
         * The callback when Meet session is reconnected failed.
         *
         * @param session the Meet session info.
         */
        void onReconnectFailed(MeetSession session);

        /**
         * The callback when Meet session is reconnecting timeout.
         *
         * @param session the Meet session info.
         */
        void onReconnectTimeout(MeetSession session);
    }
}
