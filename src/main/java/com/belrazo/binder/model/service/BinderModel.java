/*
 * Declares what a meeting screen can do with a binder-backed meeting: start, join, leave or end
 * it, hand the presenter and host roles around, share pages and screens, invite people, and read
 * the roster, pages and files. Operations that finish later return nothing and report through a
 * Callback typed to their result. Queries such as isHost or getRosters answer directly. Events go
 * out through the nested listener types: SessionListener and RosterListener are passed to init,
 * EntityListener instances are added and removed one at a time, and ResultCallback is installed
 * through setResultCallback.
 */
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
 * Extends AsyncCallbacks, so its nested Callback type is the result channel for most of the
 * asynchronous methods below.
 */
public interface BinderModel extends AsyncCallbacks {
    /**
     * Takes the SDK and both the session and roster listeners in one call; this interface offers
     * no separate setter to swap either listener later.
     */
    void init(BelrazoSdk belrazoSdk, SessionListener sessionListener, RosterListener rosterListener);

    void cleanup();

    /**
     * The meeting is configured through MeetSessionContract.MeetConfig, and the outcome arrives
     * later as a String on the callback rather than as a return value.
     */
    void startMeet(MeetSessionContract.MeetConfig meetConfig, AsyncCallbacks.Callback<String> callback);

    /**
     * Joins the meet with the given id under the given name; the callback gets the meet id.
     */
    void joinMeet(String meetId, String name, AsyncCallbacks.Callback<String> callback);

    void leaveMeet(AsyncCallbacks.Callback<Boolean> callback);

    void endMeet(AsyncCallbacks.Callback<Boolean> callback);

    void switchToMeet(AsyncCallbacks.Callback<Void> callback);

    void switchToPage(String pageId, AsyncCallbacks.Callback<Void> callback);

    void setPresenterTo(MeetMember meetMember, AsyncCallbacks.Callback<Boolean> callback);

    void setPresenterToSelf(boolean grabOnIdle, AsyncCallbacks.Callback<Boolean> callback);

    void setHostTo(MeetMember meetMember, AsyncCallbacks.Callback<Boolean> callback);

    void reclaimHost(AsyncCallbacks.Callback<Boolean> callback);

    void matchRoster(Roster from, Roster to, AsyncCallbacks.Callback<Void> callback);

    boolean isPresenter();

    boolean isHost();

    boolean isFlexible();

    MeetMember getPresenterRoster();

    /**
     * Finds a member by a numeric ssrc, unlike getRosterById, which uses a string id.
     */
    MeetMember getRosterBySsrc(long ssrc);

    MeetMember getRosterById(String rosterId);

    Page2 getSharingPage();

    Page2 getPageById(String pageId);

    int getRecordingStatus();

    /**
     * One of two recording-URL fetches: this one hands the URL over as a String through a
     * Callback, while fetchMeetRecordingUrl reports through a StatusCallback.
     */
    void fetchRecordingUrl(AsyncCallbacks.Callback<String> callback);

    MeetMember getMyRoster();

    List<MeetMember> getRosters();

    String getSessionId();

    String getBinderId();

    Userboard getUserBoard();

    void stopPageSharing(AsyncCallbacks.Callback<Void> callback);

    boolean isSharingFile();

    boolean hasVideo();

    boolean hasAudio();

    boolean hasChatMessages();

    boolean isSharingPage();

    /**
     * Invitees can be given in five forms at once: raw emails, user emails, user ids, team ids,
     * and a map from string keys to user lists. One message and one callback cover the whole
     * batch.
     */
    void inviteToMeet(List<String> emails, List<String> userEmails, List<String> userIds, List<String> teamIds, Map<String, List<String>> orgUsers, String message, AsyncCallbacks.Callback<Void> callback);

    void setDesktopShareStatus(ShareController.ShareState shareState, AsyncCallbacks.Callback<Void> callback);

    void stopScreenSharing(AsyncCallbacks.Callback<Void> callback);

    void deletePage(Page2 page, AsyncCallbacks.Callback<Void> callback);

    List<EntityBase> getPageEntities();

    List<BinderFile> getFiles();

    void addEntityListener(EntityListener entityListener);

    void removeEntityListener(EntityListener entityListener);

    void postServerLog(String moduleName, String message);

    Binder2 getBinder();

    void setResultCallback(ResultCallback callback);

    void fetchMeetRecordingUrl(StatusCallback callback);

    boolean hasStartedRoster();

    /**
     * Files are reported as added, updated or removed, but pages only as added or removed;
     * listeners are not passed to init and go through addEntityListener and removeEntityListener
     * instead.
     */
    interface EntityListener {
        void onPageAdded(Page2 page);
        void onPageRemoved(Page2 page);
        void onFileAdded(BinderFile binderFile);
        void onFileUpdated(BinderFile binderFile);
        void onFileRemoved(BinderFile binderFile);
    }

    /**
     * Reports the meeting's elapsed time, recording status and connection state.
     */
    interface SessionListener {
        void onElapsedTime(long time);
        void onRecordingStatus(int status);
        void onConnected();
        void onExpired();
        void onEnded();
        void onDisconnected();
        void onReconnected();
        void onTimeout();
    }

    /**
     * Reports changes to the member roster: a new presenter (onPresenterChanged), a new host, and members
     * added, updated or removed.
     */
    interface RosterListener {
        void onPresenterChanged();
        void onHostChanged();
        void onMemberAdded(MeetMember user);
        void onMemberUpdated(MeetMember user);
        void onMemberRemoved(MeetMember user);
    }

    /**
     * Told by the implementation given to setResultCallback which media a meeting event asks for.
     */
    interface ResultCallback {
        void onResult(MeetSdk.MediaType mediaType);
    }
}
