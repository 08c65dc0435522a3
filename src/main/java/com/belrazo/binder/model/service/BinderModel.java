package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.session.MeetSessionContract;

import java.util.List;
import java.util.Map;

/**
 * Contract for a binder session: meeting state, members, pages, files, recording and sharing.
 * Asynchronous operations report back through AsyncCallbacks.Callback.
 */
public interface BinderModel extends AsyncCallbacks {
    boolean isMeetStarted();

    void cleanup();

    boolean isHost();

    void queryMediaType(ResultCallback callback);

    int getElapsedTime();

    boolean isPresenter();

    void leaveMeet(AsyncCallbacks.Callback<Boolean> callback);

    MeetMember getHost();

    void joinMeet(AsyncCallbacks.Callback<Boolean> callback);

    boolean isRecording();

    Page2 getCurrentPage();

    boolean isAudioStarted();

    Page2 getPage(String pageId);

    boolean isVideoStarted();

    boolean isScreenSharing();

    void endMeet(AsyncCallbacks.Callback<Void> callback);

    void unmuteMember(MeetMember meetMember, AsyncCallbacks.Callback<Boolean> callback);

    boolean isDocumentSharing();

    boolean isMeetEnded();

    MeetMember getCurrentMember();

    void setMemberRole(String memberId, String binderRole);

    List<MeetMember> getMembers();

    /**
     * Two lookups for a member: one by numeric id, one by string id.
     */
    MeetMember getMember(long id);

    MeetMember getMember(String memberId);

    void muteAll(boolean mute, AsyncCallbacks.Callback<Boolean> callback);

    String getMeetId();

    void startRecording(AsyncCallbacks.Callback<Boolean> callback);

    String getBinderId();

    void createBinder(String binderName, String description, AsyncCallbacks.Callback<String> callback);

    void deletePage(Page2 page, AsyncCallbacks.Callback<Void> callback);

    List<BinderFile> getFiles();

    void transferHost(Roster from, Roster to, AsyncCallbacks.Callback<Void> callback);

    void fetchMeetUrl(AsyncCallbacks.Callback<String> callback);

    void inviteMembers(List<String> userIds, List<String> emails, List<String> phoneNumbers, List<String> teamIds, Map<String, List<String>> roles, String message, AsyncCallbacks.Callback<Void> callback);

    Userboard getUserBoard();

    void stopRecording(AsyncCallbacks.Callback<Void> callback);

    Binder2 getBinder();

    void removeEntityListener(EntityListener entityListener);

    void addEntityListener(EntityListener entityListener);

    void stopSharing(AsyncCallbacks.Callback<Void> callback);

    List<EntityBase> getEntities();

    void setBinderEventListener(BinderEventListener binderEventListener);

    void removeMember(String memberId, AsyncCallbacks.Callback<Void> callback);

    /**
     * Supplies the SDK and the session and page listeners the implementation reports to.
     */
    void init(BelrazoSdk belrazoSdk, SessionListener sessionListener, PageListener pageListener);

    void startMeet(MeetSessionContract.MeetConfig meetConfig, AsyncCallbacks.Callback<String> callback);

    void muteMember(MeetMember meetMember, AsyncCallbacks.Callback<Boolean> callback);

    void updateShareState(ShareController.ShareState shareState, AsyncCallbacks.Callback<Void> callback);

    interface EntityListener {
        void onPageAdded(Page2 page);
        void onPageRemoved(Page2 page);
        void onFileAdded(BinderFile binderFile);
        void onFileUpdated(BinderFile binderFile);
        void onFileRemoved(BinderFile binderFile);
    }

    /**
     * Holds the same callbacks as BoardEventSubscriber.MeetingListener plus onRecordingStatus, so
     * one object can receive both meeting and recording events.
     */
    interface SessionListener {
        void onElapsedTime(long time);
        void onRecordingStatus(int status);
        void onTelephonyReady();
        void onMeetingStarted();
        void onMeetingEventOther();
        void onMeetingEnded();
        void onPresenterChanged();
        void onHostChanged();
    }

    /**
     * Reports changes to the member roster. onMembersCleared lets a UI empty its member list
     * before members load again.
     */
    interface PageListener {
        void onMembersLoaded();
        void onMembersCleared();
        void onMemberJoined(MeetMember user);
        void onMemberUpdated(MeetMember user);
        void onMemberLeft(MeetMember user);
    }

    /**
     * Delivers the result of queryMediaType, because that call returns nothing directly.
     */
    interface ResultCallback {
        void onResult(MeetSdk.MediaType mediaType);
    }
}
