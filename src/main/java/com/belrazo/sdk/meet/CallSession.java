package com.belrazo.sdk.meet;

import com.belrazo.meetsdk.CameraController;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * CallSession is used to represent a 1:1 call.
 */
public interface CallSession {
    /**
     * Two participants, matching the 1:1 call this interface represents.
     */
    int MAX_PARTICIPANT_COUNT = 2;

    void mute(boolean mute, ApiCallback<Void> apiCallback);

    boolean isInCall();

    void hangup(ApiCallback<String> apiCallback);

    void startScreenSharing(final ApiCallback<MeetSession> apiCallback);

    void startWhiteboardSharing(final ApiCallback<MeetSession> apiCallback);

    void startMyVideo(CameraController.CameraFacing source, final ApiCallback<MeetSession> apiCallback);

    void addUsers(List<User> users, final ApiCallback<MeetSession> apiCallback);

    /**
     * Sends one DTMF character per call.
     */
    void sendDtmfCode(final char code);

    void startFileSharing(String filePath, final ApiCallback<MeetSession> apiCallback);

}
