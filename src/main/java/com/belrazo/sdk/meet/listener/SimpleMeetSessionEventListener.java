/*
 * Gives a do-nothing body for every MeetSession.EventListener callback, so a caller can subclass
 * it and override only the events it needs, such as onSessionEnded or the reconnect callbacks that
 * MeetSessionImpl dispatches.
 */
package com.belrazo.sdk.meet.listener;

import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.MeetSession;

import java.util.List;

/**
 * This class implements the {@link com.belrazo.sdk.meet.MeetSession.EventListener} interface
 * with empty methods.
 */
public class SimpleMeetSessionEventListener implements MeetSession.EventListener {

    /**
     * Reconnect callbacks arrive from EventBus flag events handled in MeetSessionImpl; leaving
     * them empty ignores those state changes.
     */
    @Override
    public void onReconnecting(MeetSession meetSession) {
    }

    @Override
    public void onReconnected(MeetSession meetSession) {
    }

    @Override
    public void onReconnectFailed(MeetSession meetSession) {
    }

    @Override
    public void onReconnectTimeout(MeetSession meetSession) {
    }

    @Override
    public void onSessionWillExpire(MeetSession meetSession, int maxLength, int remainingTime) {
    }

    @Override
    public void onSessionExpired(MeetSession meetSession, int maxLength) {
    }

    @Override
    public void onRecordingURLReady(MeetSession meetSession, String recordingURL) {
    }

    @Override
    public void onScreenShareStarted(MeetSession meetSession) {
    }

    @Override
    public void onScreenShareEnded(MeetSession meetSession) {
    }

    /**
     * MeetSessionImpl calls this both after a successful endOrLeaveMeet and on its flag event 257,
     * so an override may run for either.
     */
    @Override
    public void onSessionEnded(MeetSession meetSession) {
    }

    @Override
    public void onUserInvited(MeetSession meetSession, List<User> users) {
    }

    @Override
    public void onVoipJoined(MeetSession meetSession) {
    }

    @Override
    public void onVoipLeft(MeetSession meetSession) {
    }

    @Override
    public void onVideoJoined(MeetSession meetSession) {
    }

    @Override
    public void onVideoLeft(MeetSession meetSession) {
    }
}
