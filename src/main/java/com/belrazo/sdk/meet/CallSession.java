/*
 * Declares what a one-to-one call offers: mute, hang up, screen, whiteboard and file sharing, own
 * video, adding users and DTMF tones. Most operations report their result through an async
 * callback.
 */
package com.belrazo.sdk.meet;

import com.belrazo.meetsdk.CameraController;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * CallSession is used to represent a 1:1 call.
 */
public interface CallSession {
    /**
     * Two participants, the size of the one-to-one call this interface models.
     */
    int MAX_PARTICIPANT_COUNT = 2;

    void mute(boolean mute, AsyncCallbacks.Callback<Void> apiCallback);

    boolean isInCall();

    void hangup(AsyncCallbacks.Callback<String> apiCallback);

    void startScreenSharing(final AsyncCallbacks.Callback<MeetSession> apiCallback);

    void startWhiteboardSharing(final AsyncCallbacks.Callback<MeetSession> apiCallback);

    void startMyVideo(CameraController.CameraFacing source, final AsyncCallbacks.Callback<MeetSession> apiCallback);

    void addUsers(List<User> users, final AsyncCallbacks.Callback<MeetSession> apiCallback);

    void sendDtmfCode(final char code);

    void startFileSharing(String filePath, final AsyncCallbacks.Callback<MeetSession> apiCallback);

}
