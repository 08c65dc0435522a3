/*
 * Turns call-screen actions into requests on the current call session, and turns the asynchronous
 * answers into view updates. Most sharing actions follow one pattern: check the input, show
 * progress, ask the session to start sharing, then hide progress and either switch the view to the
 * meeting UI or pass the error code to onShareError. The view is set by attachView and cleared by
 * detachView, and it may be null whenever a callback arrives, so every view call is guarded. The
 * session field is never assigned in this class, and several methods cast it to AbsCallSession, so
 * a subclass must supply a session of that runtime type; with a null session the request is
 * skipped. Subclasses also provide releaseCall, isCallActive, and the start and join operations
 * that CallPresenter declares.
 */
package com.belrazo.binder.ui.call;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.AbsCallSession;
import com.belrazo.sdk.meet.CallSession;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetParticipantModelHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
/**
 * K is the session type the presenter drives, T is the view it updates, and V is the model stored
 * by bindModel.
 */
public abstract class AbstractCallPresenter<K extends CallSession, T extends CallView, V> implements CallPresenter<T, V> {
    private final static String TAG = AbstractCallPresenter.class.getSimpleName();
    /**
     * Null before attachView and after detachView, so each callback below checks it before
     * touching the screen.
     */
    protected T view;
    /**
     * Read by every action but never written here. The share, invite and video-file methods cast
     * it to AbsCallSession, which throws ClassCastException if a subclass stores another
     * CallSession implementation.
     */
    protected K callSession;
    /**
     * Stored by bindModel and not read anywhere in this class.
     */
    protected V model;

    @Override
    public void bindModel(V model) {
        this.model = model;
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Pending callbacks started earlier still run, but once the view is null they skip their
        // UI updates instead of reaching a screen that has gone.
        this.view = null;
    }

    /**
     * Searches the server for the number and adds the first returned user whose extension, mobile
     * or work phone matches it as a contact. Nothing is sent when StringUtils.isEmpty(number) holds, and failures
     * are only logged.
     */
    protected void searchOnline(final String number) {
        // StringUtils.isEmpty is true for both null and "", so neither case triggers a server
        // search.
        if (!StringUtils.isEmpty(number)) {
            Log.i(TAG, "searchOnline(), search from server.");
            // Relies on ContactManager having been initialised: before that, searchUsersOnline
            // makes no request and neither callback below ever runs.
            ContactManager.getInstance().searchUsersOnline(number, new AsyncCallbacks.Callback<List<CheckableMember>>() {
                @Override
                public void onCompleted(List<CheckableMember> response) {
                    handleSearchResults(response);
                }

                // Results are scanned in the order the server returned them, and a null response
                // is ignored without logging.
                public void handleSearchResults(List<CheckableMember> response) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (response != null) {
                        // add the first user whose phone number matches as a contact
                        for (final CheckableMember user : response) {
                            // PhoneNumberUtils.compare matches the values as phone numbers rather
                            // than as exact strings, so a user matches if any one of the three
                            // stored numbers agrees with the searched number.
                            if (PhoneNumberUtils.compare(user.getExtensionPhoneNumber(), number) ||
                                    PhoneNumberUtils.compare(user.getPhoneNumber(), number) ||
                                    PhoneNumberUtils.compare(user.getWorkPhoneNumber(), number)) {

                                // The contact is added by the matched member's getUserId2 value. A
                                // failure is only logged, so the call screen is never told whether
                                // the add worked.
                                ChatClientImpl.getInstance().addContactWithUserId(user.getUserId2(), new AsyncCallbacks.Callback<User>() {
                                    @Override
                                    public void onCompleted(User param) {
                                        handleUser(param);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                    }

                                    public void handleUser(User result) {

                                    }
                                });
                                // Returning here ends the scan after the first match, so at most
                                // one add-contact request is sent per search, even if several
                                // members share the number.
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Progress is shown before the request, and both completion and error hide it again. A
     * successful start is reported through onScreenShareStarted rather than switchToMeet.
     */
    public void startScreenShare() {
        if (view != null) {
            view.showProgress();
        }
        // Unlike the other sharing actions, which switch to the meet UI, a successful screen share
        // only calls onScreenShareStarted.
        if (callSession != null) {
            callSession.startScreenSharing(new AsyncCallbacks.Callback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession meetSession) {
                    handleResult(meetSession);
                }

                public void handleResult(MeetSession result) {
                    Log.i(TAG, "onCompleted");
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareStarted();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.onShareError(errorCode);
                    }
                }
            } );
        }
    }

    /**
     * With a live session, hangup is requested and its result or error is only logged; this method
     * itself makes no view change on that path.
     */
    public void endCall() {
        Log.i(TAG, "endCall: begin");
        if (callSession != null) {
            callSession.hangup(new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    handleResult(result);
                }

                public void handleResult(String result) {
                    Log.i(TAG, "onCompleted: result={}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        } else {
            // With no session there is nothing to hang up, so the view is shown CANCELED and the
            // subclass's releaseCall runs at once to clean up locally.
            Log.w(TAG, "endCall: call session not existing!");
            if (view != null) {
                view.showCallState(CallState.CANCELED);
            }
            releaseCall();
        }
        Log.i(TAG, "endCall: end");
    }

    /**
     * Always throws in this base class, so a subclass that supports tone dialling must override
     * it.
     */
    public void sendDtmf(String number) {
        throw new UnsupportedOperationException("DTMF only support UC call");
    }

    /**
     * On success only onMuteChanged is called, without the new value. On failure both the error
     * code and the message go to onMuteFailed.
     */
    public void setMuted(boolean mute) {
        if (callSession != null) {
            // No view update happens until the session answers, and nothing is sent at all when
            // callSession is null.
            callSession.mute(mute, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    handleResult(param);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.onMuteFailed(errorCode, errorMsg);
                    }
                }

                public void handleResult(Void result) {
                    if (view != null) {
                        view.onMuteChanged();
                    }
                }
            });
        }
    }

    /**
     * Shows progress, then asks the session to start the local camera. Success switches the view
     * to the meeting UI, while failure is reported through onShareError, the same path as the
     * sharing actions.
     */
    public void startMyVideo() {
        Log.i(TAG, "startMyVideo");
        if (view != null) {
            view.showProgress();
        }
        if (callSession != null) {
            // The front camera is always requested; this method offers no way to choose the back
            // one.
            callSession.startMyVideo(CameraController.CameraFacing.Front, new AsyncCallbacks.Callback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession meetSession) {
                    handleResult(meetSession);
                }

                public void handleResult(MeetSession result) {
                    Log.i(TAG, "onCompleted");
                    if (view != null) {
                        view.hideProgress();
                        view.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.onShareError(errorCode);
                    }
                }
            } );
        }
    }

    /**
     * Starts whiteboard sharing without checking any argument: fileName is not passed to
     * startWhiteboardSharing.
     */
    public void shareWhiteboard(String fileName) {
        if (view != null) {
            view.showProgress();
        }
        if (callSession != null) {
            callSession.startWhiteboardSharing(new AsyncCallbacks.Callback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession meetSession) {
                    handleResult(meetSession);
                }

                public void handleResult(MeetSession result) {
                    Log.i(TAG, "onCompleted");
                    if (view != null) {
                        view.hideProgress();
                        view.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.onShareError(errorCode);
                    }
                }
            } );
        }
    }

    /**
     * An empty or null URL shows an error and sends no request; otherwise the URL and title are
     * passed unchanged to startWebNoteSharing.
     */
    public void shareWebNote(String openUrl, String title) {
        if (StringUtils.isEmpty(openUrl)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            // The cast is needed because startWebNoteSharing is called through AbsCallSession
            // rather than the CallSession type.
            if (callSession != null) {
                ((AbsCallSession) callSession).startWebNoteSharing(openUrl, title, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        handleResult(result);
                    }

                    public void handleResult(MeetSession result) {
                        Log.i(TAG, "onCompleted");
                        if (view != null) {
                            view.hideProgress();
                            view.switchToMeet(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        if (view != null) {
                            view.hideProgress();
                            view.onShareError(errorCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same checks and result handling as shareWebNote, but neither outcome is logged.
     */
    public void shareWebUrl(String openUrl, String title) {
        if (StringUtils.isEmpty(openUrl)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            if (callSession != null) {
                ((AbsCallSession) callSession).startWebUrlSharing(openUrl, title, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        handleResult(result);
                    }

                    public void handleResult(MeetSession result) {
                        if (view != null) {
                            view.hideProgress();
                            view.switchToMeet(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.onShareError(errorCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only emptiness is checked here; unlike shareVideoFile, the path is handed to
     * startFileSharing without checking that the file exists.
     */
    public void shareFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            if (callSession != null) {
                callSession.startFileSharing(filePath, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        handleResult(result);
                    }

                    public void handleResult(MeetSession result) {
                        if (view != null) {
                            view.hideProgress();
                            view.switchToMeet(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.onShareError(errorCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null info, or an empty path, shows the path error. If the file does not
     * exist, no request is made and the view is not told. The absolute path is sent, not info.path
     * itself.
     */
    public void shareVideoFile(final MediaProcessTask.MediaInfo info) {
        // Both the null info and the empty path fall through to the same error in the else branch
        // below.
        if (info != null && !StringUtils.isEmpty(info.path)) {
            File file = new File(info.path);
            if (file.exists()) {
                if (view != null) {
                    view.showProgress();
                }
                // The second argument is passed as null, and the remaining size, image-path and
                // length values come straight from info.
                if (callSession != null) {
                    ((AbsCallSession) callSession).startVideoFileSharing(file.getAbsolutePath(), null,
                            info.width, info.height, info.backgroundPath, info.thumbnailPath, info.length,
                            new AsyncCallbacks.Callback<MeetSession>() {
                                @Override
                                public void onCompleted(MeetSession result) {
                                    handleResult(result);
                                }

                                public void handleResult(MeetSession result) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.switchToMeet(true);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onShareError(errorCode);
                                    }
                                }
                            });
                }
            }
        } else {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        }
    }

    /**
     * Only a null info is rejected. Its thumbnailPath is sent as the first argument and
     * shareString second, while the size, background path and tags are copied from info.
     */
    public void shareLocation(final MediaProcessTask.MediaRequest info, final String shareString) {
        if (info == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            if (callSession != null) {
                ((AbsCallSession) callSession).startLocationSharing(info.thumbnailPath, shareString,
                        info.width, info.height, info.backgroundPath, info.tags, new AsyncCallbacks.Callback<MeetSession>() {
                            @Override
                            public void onCompleted(MeetSession result) {
                                handleResult(result);
                            }

                            public void handleResult(MeetSession result) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.switchToMeet(true);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.onShareError(errorCode);
                                }
                            }
                        } );
            }
        }
    }

    /**
     * Rejects a null or empty file list; binderId is passed on without any check.
     */
    public void shareBinderFiles(String binderId, List<BinderFile> files) {
        if (files == null || files.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
        } else {
            if (view != null) {
                view.showProgress();
            }
            if (callSession != null) {
                ((AbsCallSession) callSession).startBinderFilesSharing(binderId, files, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        handleResult(result);
                    }

                    public void handleResult(MeetSession result) {
                        if (view != null) {
                            view.hideProgress();
                            view.switchToMeet(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.onShareError(errorCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both agent and folder must be non-null to make a request, while binder may be null and is
     * forwarded as is. When the check fails the view gets a message of its own instead of the path
     * error.
     */
    public void shareDesktopFile(Agent agent, Folder3 folder, Userboard binder) {
        if (agent != null && folder != null) {
            if (view != null) {
                view.showProgress();
            }
            if (callSession != null) {
                ((AbsCallSession) callSession).startDesktopFileSharing(agent, folder, binder, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        handleResult(result);
                    }

                    public void handleResult(MeetSession result) {
                        if (view != null) {
                            view.hideProgress();
                            view.switchToMeet(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.onShareError(errorCode);
                        }

                    }
                });
            }
        } else {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
        }
    }

    /**
     * The cast checks only that the event source is a List. Because of type erasure the element
     * type is not checked, so a list holding other items fails only when the view reads them as
     * SortableItem.
     */
    protected void onInviteesEvent(TaggedRequest evt) {
        List<SortableItem> inviteeList = (List<SortableItem>) evt.getSource();
        if (view != null) {
            view.showInvitees(inviteeList);
        }
    }

    /**
     * Checks the invite against the session size limit and then asks the session to add the
     * invitees. Example: with 2 unregistered invitees and 3 joined participants who are not the
     * host, userCount is 5, and that value goes to isSessionUsersExceeded.
     */
    public void inviteToMeet(List<SortableItem> inviteeList) {
        if (inviteeList == null || inviteeList.isEmpty()) {
            Log.w(TAG, "inviteToMeet: no invitees!!");
            return;
        }

        // Built before the session checks, so the lists are ready for addUsers. They are discarded
        // if the session is missing, the meet has ended or the limit is hit.
        InviteesVO inviteesVO = buildInvitees(inviteeList);
        if (callSession != null) {

            // count unregistered invitees plus joined participants that are not the host
            int userCount = 0;
            if (inviteeList != null) {
                for (SortableItem item : inviteeList) {
                    // Only invitees whose isRegistered is false add to the count; registered ones
                    // are left out of it.
                    if (!item.isRegistered()) {
                        userCount++;
                    }
                }
            }

            // A session without a meet means the meet has ended, so no invite is sent.
            MeetSession session = ((AbsCallSession) callSession).getMeetSession();
            if (session == null) {
                Log.i(TAG, "inviteToMeet: meet ended");
                return;
            }

            List<MeetParticipant> participants = session.getParticipants();
            if (participants != null) {
                for (MeetParticipant mp : participants) {
                    Roster roster = MeetParticipantModelHelper.getSessionRoster(mp);
                    // A roster counts only if it exists, is not the host and has the JOINED invite
                    // response. Invited, declined or missing rosters are skipped.
                    if (roster != null && !roster.isHost2() && roster.getInviteResponse() == Roster.InviteResponse.JOINED) {
                        userCount++;
                    }
                }
            }

            Log.i(TAG, "inviteToMeet: userCount={}", userCount);

            // Exceeding the limit stops the invite with only a log line, so the view gets no error
            // on this path.
            boolean exceedMax = UsageLimits.isSessionUsersExceeded(true, userCount);
            if (exceedMax) {
                Log.w(TAG, "inviteToMeet: exceed max limitation!");
                return;
            }

            ((AbsCallSession) callSession).addUsers(inviteesVO.getEmails(), inviteesVO.getUserIds(), inviteesVO.getTeamIds(), new
                    AsyncCallbacks.Callback<MeetSession>() {
                        @Override
                        public void onCompleted(MeetSession result) {
                            handleResult(result);
                        }

                        // Success switches the view to the meeting UI. Errors are only logged, and
                        // no progress indicator is used by this method.
                        public void handleResult(MeetSession result) {
                            Log.i(TAG, "onCompleted");
                            if (view != null) {
                                view.switchToMeet(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        }
                    });
        }

    }

    /**
     * Each invitee lands in at most one list. It goes to emails when StringUtils.isEmpty(email) is false;
     * otherwise it goes to userIds if its object is a Contact, or to teamIds if it is a UserGroup.
     * Items matching none of these are dropped. A null list yields an InviteesVO whose lists are
     * never set.
     */
    private InviteesVO buildInvitees(List<SortableItem> inviteeList) {

        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);
            Iterator<SortableItem> it = inviteeList.iterator();
            while (it.hasNext()) {
                SortableItem contactInfo = it.next();
                // The email check comes first, so an item that has both an email and a Contact
                // object is invited by email only.
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object object = contactInfo.getObject();
                    // These are separate checks rather than else-if, so the type of the object
                    // decides which list the id goes to.
                    if (object instanceof Contact)
                        userIds.add(((Contact) object).getUserId2());
                    if (object instanceof UserGroup)
                        teamIds.add(((UserGroup) object).getId());
                }
            }
        }
        return inviteesVO;
    }

    /**
     * Called by endCall when there is no session to hang up, so a subclass must free its call
     * resources here without relying on callSession.
     */
    protected abstract void releaseCall();

    /**
     * Declared for callers outside this class; nothing in this class calls it.
     */
    public abstract boolean isCallActive();
}
