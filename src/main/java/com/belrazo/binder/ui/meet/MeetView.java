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
    void joinAudio();

    void leaveAudio();

    void updateStatus(MediaProcessTask.Status status, String timestamp);

    void startVideo();

    void stopVideo();

    void switchCamera();

    void openUserboard(Agent host, Folder3 folder, Userboard userboard);

    Roster getMyRoster();

    void handleMessage(int msgId);

    void setRecording(boolean recording);

    /**
     * Start and stop report completion through the callback, not a return value.
     */
    void startRecording(Callback<Void> callback);

    void stopRecording(Callback<Void> callback);

    void refresh();

    void startScreenShare();

    void lockMeet();

    void unlockMeet();

    void leaveMeet();

    boolean isRecording();

    boolean isPresenter();

    boolean isHost();

    void addCdtn(String cdtn);

    void removeCdtn(String cdtn);

    void inviteUser(String userId, String email);

    void selectUser(String selectedUserId, String selectedEmail);

    void endMeet();

    void setSharing(boolean sharing);

    void setLocalMuted(boolean localMuted);

    void shareFiles(String meetId, List<BinderFile> files);

    void processMedia(MediaProcessTask.Request request);

    void setVideoEnabled(boolean enabled);

    void setAnnotationEnabled(boolean enable);

    boolean isSharing();

    boolean isLocked();

    void selectMember(EntityBase member);

    /**
     * Reports the session's recording status, separately from the boolean from isRecording.
     */
    MeetSessionContract.RecordingStatus getRecordingStatus();

    boolean isAudioJoined();
}
