/*
 * Operations the meet screen calls on the meet. They cover ending the meet, muting and speaker
 * control, joining audio, and sharing a screen, whiteboard, file, video, web note, URL,
 * geolocation or agent and binder files. They also cover recording, the user's own camera,
 * snapshots and state queries. As Presenter<MeetCallback, Void> it is paired with MeetCallback,
 * which carries results back to the screen. The two stop-share calls report completion through a
 * Callback<Void> instead of returning.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.session.MeetSessionContract;

import java.util.List;

public interface MeetView extends Presenter<MeetCallback, Void>
{
    void finishMeet();

    void muteMyself();

    void unmuteMyself();

    void muteAllAttendees();

    void setSpeakerOn(boolean speakerOn);

    Roster getMyRoster();

    /**
     * mute sets whether the user joins the audio already muted.
     */
    void joinAudio(boolean mute);

    boolean isFilePresenting();

    boolean isScreenSharing();

    void onFileShareRequested();

    void startScreenShare();

    void startShareWhiteBoard(String file);

    void startShareWithFile(String path);

    void startShareVideoFile(MediaProcessTask.MediaInfo mediaInfo);

    /**
     * The auto flag tells whether the show was triggered automatically rather than by the user;
     * hideScreenShare takes the same flag.
     */
    void showScreenShare(boolean auto);

    void hideScreenShare(boolean auto);

    void stopSharing(boolean screenShare);

    /**
     * Stopping a share reports completion through the callback, not a return value.
     */
    void stopScreenShare(Callback<Void> finishCallback);

    void stopFileShare(Callback<Void> finishCallback);

    boolean isAudioOn();

    boolean isPresenter();

    /**
     * Reports the session's recording status.
     */
    MeetSessionContract.RecordingStatus getRecordingStatus();

    void startRecording();

    void stopRecording();

    /**
     * cameraId selects which device camera is used.
     */
    void turnOnMyVideo(int cameraId);

    void turnOffMyVideo();

    void restoreVideo();

    void onChatOpened();

    boolean hasFilesToSave();

    void startShareAgentFiles(Agent agent, Folder3 agentFolder, Userboard userBinder);

    /**
     * Shares the given files from the binder identified by binderId.
     */
    void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles);

    void startShareWebNote(String url, String title);

    void startShareUrlFile(String url, String title);

    void startShareGeoLocation(MediaProcessTask.MediaRequest request, String address);

    void takeSnapshot(EntityBase item);

    /**
     * Asks whether the user has joined the audio, which is a separate question from isAudioOn.
     */
    boolean isAudioJoined();
}
