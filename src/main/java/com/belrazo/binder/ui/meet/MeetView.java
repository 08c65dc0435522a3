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

/**
 * Although named a view, this extends Presenter with MeetCallback as its view type. The UI issues
 * commands here and receives events through MeetCallback.
 */
public interface MeetView extends Presenter<MeetCallback, Void>
{
    void finishMeet();

    void hideProgress();

    void onMeetReady();

    void muteAllAttendees();

    void setMuted(boolean speakerOn);

    Roster getMeetInfo();

    void setCameraOn(boolean mute);

    boolean isRecording();

    boolean isSharing();

    void onFileShareRequested();

    void resetView();

    void showTitle(String file);

    void showToast(String path);

    void showSelection(MediaProcessTask.MediaInfo mediaInfo);

    void setRecording(boolean auto);

    void setScreenShare(boolean auto);

    void stopSharing(boolean screenShare);

    /**
     * Stopping a share reports completion through the callback, not a return value.
     */
    void stopScreenShare(Callback<Void> finishCallback);

    void stopFileShare(Callback<Void> finishCallback);

    boolean isAudioOn();

    boolean isCameraOn();

    /**
     * Reports the session's recording status, separately from the boolean from isRecording.
     */
    MeetSessionContract.RecordingStatus getMeetSession2();

    void startRecording();

    void stopRecording();

    void showMessage(int cameraId);

    void enterFullscreen();

    void exitFullscreen();

    void onChatOpened();

    boolean isFloating();

    void showMeetDetails(Agent agent, Folder3 agentFolder, Userboard userBinder);

    void showParticipants(String meetURL, List<BinderFile> selectedFiles);

    void showDialog(String url, String title);

    void showNotice(String url, String title);

    void showPanel(MediaProcessTask.MediaRequest process, String filePath);

    void showMember(EntityBase item);

    boolean isLocked();
}
