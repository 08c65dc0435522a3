/*
 * Connects the live meet screen to the MeetManager singleton. The screen hands over its
 * MeetCallback through attachView and drops it through detachView, and every asynchronous callback
 * checks that field before touching the UI. User actions such as sharing, recording, video and
 * muting are forwarded to MeetManager, usually with progress shown before the call and hidden in
 * both completion paths. Events from the two buses, which bindModel registers for and destroy
 * unregisters from, are turned into view calls, SDK listener calls or copy and upload work by
 * event id. The invite handler fills invitedIds, and a later roster event reads it to decide which
 * added users to report to the meet session's event listener.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.media.MediaProcessTask.MediaInfo;
import com.belrazo.binder.ui.media.MediaProcessTask.MediaRequest;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps almost no meet state of its own. Apart from view, invitedIds and the two helper
 * references, each method reads current state from MeetManager.getInstance() when it runs, so
 * results follow the manager rather than a cached copy.
 */
public class LiveMeetPresenterImpl implements MeetView {
    private static final String TAG = LiveMeetPresenterImpl.class.getSimpleName();
    /**
     * Set by attachView and cleared by detachView. Asynchronous results can arrive after
     * detaching, so every use below is guarded by a null check and a missed update is simply
     * dropped.
     */
    private MeetCallback view;
    /**
     * Assigned in bindModel and read only by the handler for UserEvent 1030, which dereferences
     * it, so bindModel has to run before that event can be delivered.
     */
    private ForegroundMonitor fileSharePresenter;
    /**
     * Created in bindModel and given the meet binder when MeetManager has one.
     */
    private BinderFileService binderInteractor;

    @Override
    public void bindModel(Void parameter) {
        EventBus.register(this);
        BusProvider.getBus().register(this);
        fileSharePresenter = ForegroundMonitor.getInstance((Application) BinderAppDelegate.getAppContext());
        binderInteractor = new FeedUploadInteractorImpl();
        // When no binder object exists, an error is logged and the interactor is left without a
        // binder instead of failing here.
        if (MeetManager.getInstance().getBinderObject() != null) {
            binderInteractor.setBinder(MeetManager.getInstance().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    @Override
    public void destroy() {
        EventBus.unregister(this);
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(MeetCallback callback) {
        view = callback;
        Log.i(TAG, "onViewCreate()");
        boolean meetInProgress = MeetManager.getInstance().isMeetInProgress();
        // With no meet in progress the view is only told onMeetLeft, and none of the state below
        // is pushed.
        if (!meetInProgress) {
            view.onMeetLeft();
        } else {
            String meetId = MeetManager.getInstance().getMeetId();
            view.onTitleChanged(meetId);
            // Recording state, leave button (host or not) and my roster are read fresh from
            // MeetManager on each attach.
            MeetSdk.SessionState meetSessionState = MeetManager.getInstance().getRecordingState();
            view.setRecordingStatus(meetSessionState);
            view.setLeaveButton(MeetManager.getInstance().isHost());

            Roster myRoster = MeetManager.getInstance().getMyRoster();
            view.onMyRosterUpdated(myRoster);
            // onUnreadCountChanged is declared to throw MeetException. It is caught and printed
            // here so the rest of the setup still runs.
            try {
                view.onUnreadCountChanged(MeetManager.getInstance().getUnreadMessageCount());
            } catch (MeetCallback.MeetException e) {
                e.printStackTrace();
            }
            String meetPage = MeetManager.getInstance().getMeetUrl();
            view.setMeetLink(meetPage);
            // This reduces to isVideoAllowed or isPresenter. With video not allowed, a presenter
            // gets true and a non-presenter gets false. With video allowed, anyone gets true.
            boolean canStartMeet = (!MeetManager.getInstance().isVideoAllowed() && MeetManager.getInstance().isPresenter())
                    || MeetManager.getInstance().isVideoAllowed();
            view.setCanShare(canStartMeet);
            // The button is reset to unselected first, and only the presenter branches below
            // select it again.
            view.setSharingButtonSelected(false);
            // Screen sharing is checked before file presenting, so at most one of the two is
            // restored. A presenter only gets the button selected. A non-presenter sees the share
            // right away when a provider already exists; otherwise joinScreenShare is requested,
            // and its empty callbacks leave the view unchanged here.
            if (MeetManager.getInstance().isScreenSharing()) {
                if (!MeetManager.getInstance().isPresenter()) {
                    if (MeetManager.getInstance().getScreenShareProvider() != null) {
                        view.onScreenShareStarted();
                    } else {
                        MeetManager.getInstance().joinScreenShare(new Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                            }

                            @Override
                            public void onFailed(MeetError error) {
                            }
                        });
                    }
                } else {
                    view.setSharingButtonSelected(true);
                }
            } else if (MeetManager.getInstance().isFilePresenting()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                // The join result can arrive after detachView, hence the null check. Only a
                // presenter also gets the sharing button selected.
                MeetManager.getInstance().joinFileShare(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view == null) {
                            return;
                        }
                        view.onFileShareStarted();
                        if (MeetManager.getInstance().isPresenter()) {
                            view.setSharingButtonSelected(true);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            }
        }
    }

    @Override
    public void detachView() {
        Log.i(TAG, "onViewDestroy()");
        view = null;
    }

    @Override
    public void finishMeet() {
        if (!MeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        final String meetId = MeetManager.getInstance().getMeetId();
        MeetManager.getInstance().leaveOrEndMeet(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
                // On success the end listener is called only when both it and the captured id are
                // non-null. On failure the listener gets the error code and message, and the view
                // also gets onError.
                if (MeetUiSettings.getOnEndMeetListener() != null && meetId != null) {
                    MeetUiSettings.getOnEndMeetListener().onMeetEnded(meetId);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MeetUiSettings.getOnEndMeetListener() != null) {
                    MeetUiSettings.getOnEndMeetListener().onMeetEndFailed(error.getCode(), error.getMessage());
                }
                if (view != null) {
                    view.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");

        // Does nothing when no VoIP provider exists. The mute request is not followed up, so no
        // confirmation reaches the view from here.
        if (MeetManager.getInstance().getVoipProvider() != null) {
            MeetManager.getInstance().getVoipProvider().mute(null);
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");

        if (MeetManager.getInstance().getVoipProvider() != null) {
            MeetManager.getInstance().getVoipProvider().unmute(null);
        }
    }

    @Override
    public void muteAllAttendees() {
        Log.i(TAG, "muteAll()");
        MeetManager.getInstance().muteAll();
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        Log.i(TAG, "turnonSpeaker on = {}", speakerOn);
        // The view is not updated here. A later StopEvent 1793 tells it the speaker state read
        // from AudioRouter at that moment.
        AudioRouter.getInstance().routeAudio(speakerOn);
    }

    @Override
    public Roster getMyRoster() {
        return MeetManager.getInstance().getMyRoster();
    }

    @Override
    public void joinAudio(boolean mute) {
        // A null callback is passed, so success or failure of joining audio is not reported
        // through this method.
        MeetManager.getInstance().joinAudio(mute, null);
    }

    @Override
    public boolean isFilePresenting() {
        return MeetManager.getInstance().isFilePresenting();
    }

    @Override
    public boolean isScreenSharing() {
        return MeetManager.getInstance().isScreenSharing();
    }

    @Override
    public void onFileShareRequested() {
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startShareExistedFiles(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onTabChanged(1);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startScreenShare() {
        if (view != null) {
            view.onClosed();
        }
        MeetManager.getInstance().startScreenShare(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "onFailed: error={}", error);
            }
        });
    }

    @Override
    public void startShareWhiteBoard(String file) {
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startShareWhiteBoard(file, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    @Override
    public void startShareWithFile(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startShareWithFile(path, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    // Only error code 775 calls onPreviewNotAvailable; every other failure just hides
                    // progress.
                    if (error.getCode() == 775) {
                        view.onPreviewNotAvailable();
                    }
                }
            }
        });
    }

    @Override
    public void startShareVideoFile(MediaInfo mediaInfo) {
        // A null MediaInfo or empty path shows an error. A path whose file does not exist returns
        // silently, with no error and no progress.
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        File mediaFile;
        mediaFile = new File(mediaInfo.path);
        if (!mediaFile.exists()) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // The absolute path is forwarded, the second argument is passed as null, and width,
        // height, background path, thumbnail path and length come from MediaInfo unchanged.
        MeetManager.getInstance().startShareVideoFile(mediaFile.getAbsolutePath(), null,
                mediaInfo.width, mediaInfo.height, mediaInfo.backgroundPath, mediaInfo.thumbnailPath,
                mediaInfo.length, new Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void showScreenShare(boolean auto) {
        // Forwards the auto flag to MeetManager; the view is not updated here.
        MeetManager.getInstance().showScreenShare(auto);
    }

    @Override
    public void hideScreenShare(boolean auto) {
        MeetManager.getInstance().hideScreenShare(auto);
    }

    @Override
    public void stopSharing(boolean screenShare) {
        if (!MeetManager.getInstance().isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // True stops the screen share and ends with onScreenShareStopped. False stops the file share and ends
        // with onFileShareStopped.
        if (screenShare) {
            MeetManager.getInstance().stopScreenShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareStopped();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getCode(), error.getMessage());
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            MeetManager.getInstance().stopFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareStopped();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void stopScreenShare(final Callback<Void> finishCallback) {
        if (view != null) {
            view.showProgress();
        }
        // The raw Callback type makes onCompleted receive an Object. It is ignored, and
        // finishCallback is completed with null.
        MeetManager.getInstance().forceEndScreenShare(new Callback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareStopped();
                }
                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (view != null) {
                    view.hideProgress();
                }
                if (finishCallback != null) {
                    finishCallback.onFailed(meetError);
                }
            }
        });
    }

    @Override
    public void stopFileShare(final Callback<Void> finishCallback) {
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().endFileShare(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareStopped();
                }

                if (finishCallback != null) {
                    finishCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }

                if (finishCallback != null) {
                    finishCallback.onFailed(error);
                }
            }
        });
    }

    @Override
    public boolean isAudioOn() {
        return MeetManager.getInstance().isHost();
    }

    @Override
    public boolean isPresenter() {
        return MeetManager.getInstance().isPresenter();
    }

    @Override
    public MeetSessionContract.RecordingStatus getRecordingStatus() {
        return MeetManager.getInstance().getRecordingStatus();
    }

    @Override
    public void startRecording() {
        MeetSessionContract.RecordingStatus currentState = this.getRecordingStatus();
        if (currentState == MeetSessionContract.RecordingStatus.PAUSED) {
            MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.RESUMED);
        } else if (currentState != MeetSessionContract.RecordingStatus.STARTED) {
            MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.STARTED);
        }
    }

    @Override
    public void stopRecording() {
        // Sets STOPPED whatever the current status is, with no check for an active recording.
        MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.STOPPED);
    }

    /**
     * Forwards to the meet session's event listener when both the session and the listener exist.
     * Its only caller is the UserEvent 1033 handler, which calls it only while a view is attached.
     */
    private void notifyVideoJoined() {
        MeetSessionImpl meetSession = MeetClientImpl.getInstance().getMeetSession();
        if (meetSession != null && meetSession.getEventListener() != null) {
            meetSession.getEventListener().onVideoJoined(meetSession);
        }
    }

    private void notifyVideoLeft() {
        MeetSessionImpl meetSession = MeetClientImpl.getInstance().getMeetSession();
        if (meetSession != null && meetSession.getEventListener() != null) {
            meetSession.getEventListener().onVideoLeft(meetSession);
        }
    }


    @Override
    public void turnOnMyVideo(int cameraId) {
        MeetManager.getInstance().turnOnMyVideoWithCamera(cameraId);
    }

    @Override
    public void turnOffMyVideo() {
        if (MeetManager.getInstance().isVideoAllowed()) {
            MeetManager.getInstance().turnOffMyVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getCode(), error.getMessage());

                }
            });
        } else {
            MeetManager.getInstance().leaveVideo();
        }
    }

    @Override
    public void restoreVideo() {
        if (MeetManager.getInstance().isVideoAllowed()) {
            // joinVideo is only called when the video channel has not been joined yet, so
            // repeated calls do nothing.
            if (!MeetManager.getInstance().isVideoJoined()) {
                MeetManager.getInstance().joinVideo(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getCode(), error.getMessage());

                    }
                });
            }
        } else {
            // leave the video channel if my video is off
            if (!MeetManager.getInstance().isMyVideoOn() && MeetManager.getInstance().isVideoJoined()) {
                MeetManager.getInstance().leaveVideo();
            }
        }
    }

    @Override
    public void onChatOpened() {
        MeetManager.getInstance().resetUnreadMessageCount();
        try {
            if (view != null) {
                view.onUnreadCountChanged(0);
            }
        } catch (MeetCallback.MeetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFilesToSave() {
        return MeetManager.getInstance().hasFilesToSave();
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.FlagEvent evt) {
        int id = evt.getId();
        switch (id) {
            // The end-meet listener is only called with a real meet id, but the view is told
            // onSessionEnded regardless.
            case 257:
                // Invoke the callback of the UI settings
                if (MeetUiSettings.getOnEndMeetListener() != null) {
                    String meetId = null;
                    // The meet id is read only while a meet is in progress. If the meet has
                    // already ended, meetId stays null and the listener is skipped, but the view
                    // is still told.
                    boolean inMeet = MeetManager.getInstance().isMeetInProgress();
                    if (inMeet) {
                        meetId = MeetManager.getInstance().getMeetId();
                    }
                    if (meetId != null) {
                        MeetUiSettings.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }
                if (view != null) {
                    view.onSessionEnded();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.UserEvent evt) {
        int id = evt.getId();
        switch (id) {
            case 1025: {
                Roster roster = evt.meet;
                // Only rosters whose unique id was recorded by an earlier invite are reported.
                // Each match is wrapped as a one-element User list for onUserInvited.
                if (roster != null && !TextUtils.isEmpty(roster.getUniqueId2()) && invitedIds.contains(roster.getUniqueId2())) {
                    MeetSessionImpl meetSession = MeetClientImpl.getInstance().getMeetSession();
                    if (meetSession != null && meetSession.getEventListener() != null) {
                        User user = new User(roster);
                        ArrayList<User> users = new ArrayList<User>();
                        users.add(user);
                        meetSession.getEventListener().onUserInvited(meetSession, users);
                    }
                }
            }
            break;
            case 1026: {
                Roster roster = evt.meet;
                // Only my own roster updates the view. The leave button follows that roster's host
                // flag, taken from the event rather than from MeetManager.
                if (roster.isMyself() && view != null) {
                    view.setLeaveButton(roster.isHost2());
                    view.onMyRosterUpdated(roster);
                }
            }
            break;
            case 1028:
                // The presenter change passes MeetManager's current roster, and only while a meet
                // is in progress.
                if (view != null && MeetManager.getInstance().isMeetInProgress()) {
                    view.onPresenterChanged(MeetManager.getInstance().getCurrentRoster());
                }
                break;
            case 1030:
                // Video is joined only while the app is in the foreground. A failed join is logged
                // and passed to the view as a message with its code.
                if (!fileSharePresenter.isInBackground()) {
                    MeetManager.getInstance().joinVideo(new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getCode(), error.getMessage());
                            if (view != null) {
                                view.onMessage(error.getCode(), error.getMessage());
                            }
                        }
                    });
                }
                break;
            case 1031:
                // Leaves video whether or not a view is attached.
                MeetManager.getInstance().leaveVideo();
                break;
            case 1032:
                if (view != null) {
                    // The check compares references, so only the Boolean.TRUE instance, which is
                    // what autoboxing true produces, selects the on branch.
                    if (evt.data == Boolean.TRUE) {
                        view.onMyVideoTurnedOn();
                    } else {
                        view.onMyVideoTurnedOff();
                    }
                }
                break;
            case 1033:
                // Both the view callback and the session listener notification need an attached
                // view; while detached, neither happens.
                if (view != null) {
                    if (evt.data == Boolean.TRUE) {
                        view.onVideoJoined();
                        notifyVideoJoined();
                    } else {
                        view.onVideoLeft();
                        notifyVideoLeft();
                    }
                }
                break;
            case 1034:
                if (view != null) {
                    // The host flag is re-read from MeetManager, and only while a meet is in
                    // progress.
                    if (MeetManager.getInstance().isMeetInProgress()) {
                        view.onHostChanged(MeetManager.getInstance().isHost());
                    }
                }
                break;
            case 1035:
                if (view != null) {
                    view.onMeetEnded();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        int id = event.getId();
        switch (id) {
            case 1793:
                if (view != null) {
                    view.onSpeakerChanged(AudioRouter.getInstance().isSpeakerOn());
                }
                break;
            case 1794:
                if (view != null) {
                    view.onVoipChanged(true);
                }
                break;
            case 1795:
                if (view != null) {
                    view.onVoipChanged(false);
                }
                break;
            case 1798:
                if (view != null) {
                    view.onVoiceEnabledChanged(true);
                }
                break;
            case 1799:
                if (view != null) {
                    view.onVoiceEnabledChanged(false);
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.SwitchEvent evt) {
        int id = evt.getId();
        switch (id) {
            case 1281:
                if (view != null) {
                    view.setRecordingStatus(((MeetSdk.SessionState) evt.getTag()));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.QuadEvent evt) {
        int id = evt.getId();
        switch (id) {
            // 514 and 524 both hide the selection context menu.
            case 514:
                if (view != null) {
                    view.hideSelectContextMenu();
                }
                break;
            case 517:
                if (view != null) {
                    view.onFileShareStarted();
                }
                break;
            case 518:
                if (view != null) {
                    view.onFileShareStopped();
                }
                break;
            case 519:
                if (view != null) {
                    // Only a non-presenter in an active meet is told the screen share started,
                    // which matches attachView, where the presenter only gets the sharing button
                    // selected.
                    if (MeetManager.getInstance().isMeetInProgress() && !MeetManager.getInstance().isPresenter()) {
                        view.onScreenShareStarted();
                    }
                }
                break;
            case 520:
                if (view != null) {
                    view.onScreenShareStopped();
                }
                break;
            // 521, 522 and 524 come from the shared page's image request, signature request and
            // cleared selection (FileShareFragment.pickImage, editSignature, hideSelectContextMenu).
            case 521:
                if (view != null) {
                    view.pickAnnotationImage();
                }
                break;
            case 522:
                if (view != null) {
                    view.openSignatureEditor();
                }
                break;
            case 523:
                if (view != null) {
                    // second is a RectF, third an AnnotationTool, and fourth a Boolean that is
                    // unboxed, so a null fourth would throw NullPointerException.
                    view.showSelectContextMenu(((RectF) evt.second), ((AnnotationTool) evt.third), ((Boolean) evt.fourth).booleanValue());
                }
                break;
            case 524:
                if (view != null) {
                    view.hideSelectContextMenu();
                }
                break;
            case 525:
                if (view != null) {
                    // The second value is passed on untyped; selectBubbleTag and editBubbleTag
                    // decide what it is.
                    view.selectBubbleTag(evt.second);
                }
                break;
            case 526:
                if (view != null) {
                    view.editBubbleTag(evt.second);
                }
                break;
            case 527:
                if (view != null) {
                    // The order here differs from 523: second is the unboxed Boolean and third is
                    // the RectF.
                    view.showBubblePlayIndicator(((Boolean) evt.second).booleanValue(), ((RectF) evt.third));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(com.belrazo.binder.ui.event.TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            case 118:
                copyPage(event);
                break;
            case 124:
                copyFile(event);
                break;
            case 137:
                // The source is cast without checking; a null source skips the invite entirely.
                List<SortableItem<?>> invitees = (List<SortableItem<?>>) event.getSource();
                if (invitees != null) {
                    // Counts participants that are Roster instances, not host, and have a JOINED
                    // invite response. For example, a host, two joined attendees and one pending
                    // invitee give 2. Inviting three people then checks 5 against the limit.
                    int joinedAttendee = 0;
                    List<MeetMember> participants = MeetManager.getInstance().getParticipants();
                    for (MeetMember member : participants) {
                        if (!(member instanceof Roster)) {
                            continue;
                        }
                        if (!((Roster) member).isHost2() && ((Roster) member).getInviteResponse() == Roster.InviteResponse.JOINED) {
                            joinedAttendee++;
                        }
                    }

                    // When the limit is exceeded, nothing else happens: no ids are recorded, no
                    // invite is sent and the view is not told.
                    if (!UsageLimits.isSessionUsersExceeded(isAudioOn(), invitees.size() + joinedAttendee)) {
                        // remember the invited ids to report them once they are added to the meet
                        for (SortableItem<?> item : invitees) {
                            // Only non-empty group ids are recorded. They are added before the
                            // invite is sent, so a failed invite still leaves them in invitedIds.
                            if (!TextUtils.isEmpty(item.getGroupId())) {
                                invitedIds.add(item.getGroupId());
                            }
                        }

                        InviteesVO inviteesVO = buildInviteesVO(invitees);
                        // The invite text is the formatted string resource with the meet URL as
                        // its only argument.
                        String message = BinderAppDelegate.getFormattedString(R.string.Please_join_my_Meet_, new Object[] {MeetManager.getInstance().getMeetUrl()});
                        MeetManager.getInstance().inviteToMeet(inviteesVO, message, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                if (view != null) {
                                    view.onInviteSent();
                                }
                            }

                            @Override
                            public void onFailed(MeetError error) {
                                UsageLimits.isAttendeeLimitCode(error.getCode());
                                if (view != null) {
                                    view.onInviteFailed(error.getCode(), error.getMessage());
                                }
                            }
                        });
                    }
                }
                break;
            case 142:
                saveScreenshot(event);
                break;
            default:
                break;
        }
    }

    /**
     * Filled only by the invite handler and read only by UserEvent 1025. Entries are only appended
     * in this class, so the list grows with each invite while this presenter lives.
     */
    private List<String> invitedIds = new ArrayList<String>();

    /**
     * The three lists are attached to the value object before they are filled, so adding to them
     * fills the returned object in place. A null input returns an InviteesVO with none of the
     * lists set.
     */
    private InviteesVO buildInviteesVO(List<SortableItem<?>> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<String>();
            List<String> userIds = new ArrayList<String>();
            List<String> teamIds = new ArrayList<String>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);
            for (SortableItem<?> contactInfo : inviteeList) {
                // Each invitee goes to exactly one list. The email route applies when
                // StringUtils.isEmpty returns false for the email. Otherwise the attached object
                // supplies a user id or a team id, and objects of neither type are dropped.
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object value = contactInfo.getObject();
                    // For example, an item without an email whose object is a Contact adds that
                    // contact's user id to userIds, and the email and team lists stay untouched
                    // for that item.
                    if (value instanceof Contact) {
                        userIds.add(((Contact) value).getUserId2());
                    }
                    if (value instanceof UserGroup) {
                        teamIds.add(((UserGroup) value).getId());
                    }
                }
            }
        }
        return inviteesVO;
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.PayloadEvent evt) {
        int id = evt.getId();
        switch (id) {
            case 2058:
                try {
                    if (view != null) {
                        view.onUnreadCountChanged(MeetManager.getInstance().getUnreadMessageCount());
                    }
                } catch (MeetCallback.MeetException e) {
                    MeetManager.getInstance().resetUnreadMessageCount();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.PairEvent event) {
        int id = event.getId();
        if (id == 2305) {
            AnnotationController annotationController = (AnnotationController) event.first;
        } else if (id == 2306) {
            // For 2306 the first field carries the annotation controller, and undo and redo
            // availability are read from it at event time. Nothing happens while detached or when
            // the controller is null.
            AnnotationController provider = (AnnotationController) event.first;
            if (view != null && provider != null) {
                view.onLayoutChanged(provider.isUndoEnabled(), provider.isRedoEnabled());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.StartEvent event) {
        // Only id 4097 with an attached view opens the voice option dialog, passing false.
        if (event.getId() == 4097 && view != null) {
            view.showVoiceOptionDialog(false);
        }
    }

    // ======== Action Event ===============//
    @Subscribe
    public void onSubscribeActionEvent(com.belrazo.binder.ui.event.TaggedRequest event) {
        // Handles only id 139. The destination folder is unwrapped from the arguments and stays
        // null if absent, the source is cast to the destination Userboard, and every meet page is
        // copied there.
        int id = event.getId();
        switch (id) {
            case 139:
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                Folder2 dest = null;
                if (binderFolderVO != null) {
                    dest = binderFolderVO.toBinderFolder();
                }
                Userboard fromBinder = (Userboard) event.getSource();
                if (fromBinder != null) {
                    copyPagesToBinder(fromBinder, dest);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startShareAgentFiles(Agent agent, Folder3 agentFolder, Userboard userBinder) {
        if (agent == null || agentFolder == null) {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        MeetManager.getInstance().startShareAgentFiles(agent, agentFolder, userBinder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Pages and the meet binder are read only while a meet is in progress; otherwise both stay
     * null and the method returns without copying.
     */
    private void copyPagesToBinder(Userboard destBinder, Folder2 parentBinderFolder) {
        List<EntityBase> pages = null;
        Binder2 binderObject = null;
        if (MeetManager.getInstance().isMeetInProgress()) {
            pages = MeetManager.getInstance().getAllPages();
            binderObject = MeetManager.getInstance().getBinderObject();
        }

        if (pages == null || binderObject == null) {
            return;
        }

        List<Page2> pagesCopied = new ArrayList<>();
        List<BinderFile> filesCopied = new ArrayList<>();
        // Entities that are neither Page2 nor BinderFile are skipped.
        for (EntityBase page : pages) {
            if (page instanceof Page2) {
                pagesCopied.add((Page2) page);
            } else if (page instanceof BinderFile) {
                // Data equal to Boolean.TRUE calls onMyVideoTurnedOn; false or null calls onMyVideoTurnedOff.
                filesCopied.add((BinderFile) page);
            }
        }
        // The copy starts from the meet's binder object, with the other two init arguments passed
        // as null. The same true and false flags are used by copyPage.
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderObject, null, null);
        interactor.copyPages(pagesCopied, destBinder, parentBinderFolder, true, false, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Once the pages are saved the meet is left or ended.
                finishMeet();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles) {
        if (selectedFiles == null || selectedFiles.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        MeetManager.getInstance().startShareBinderFiles(binderId, selectedFiles, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    @Override
    public void startShareWebNote(String url, String title) {
        // TextUtils.isEmpty treats null as empty too. title is not checked.
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startShareWebNote(url, title, new Callback<Void>() {
            @Override
            public void onCompleted(Void t) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startShareUrlFile(String url, String title) {
        // Same checks as startShareWebNote: an empty url is rejected and title is forwarded as
        // given.
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startShareUrlFile(url, title, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void startShareGeoLocation(MediaRequest request, String address) {
        // A null request reports an error; address itself is not checked here.
        if (request == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // The request's thumbnail path goes first, followed by the address, width, height,
        // background path and tags.
        MeetManager.getInstance().startShareGeoLocation(request.thumbnailPath, address, request.width,
                request.height, request.backgroundPath, request.tags, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void takeSnapshot(EntityBase item) {
        if (!MeetManager.getInstance().isMeetInProgress()) {
            return;
        }
        if (item == null) {
            return;
        }
        boolean isScreenShare = false;
        if (item instanceof Page2) {
            // Only a Page2 of page type 80 takes the snapshot path. Every other item, including
            // any item that is not a Page2, is handed to snapEntity.
            if (((Page2) item).getPageType() == 80) {
                isScreenShare = true;
            } else {
                isScreenShare = false;
            }
        }

        if (isScreenShare) {
            Bitmap bitmap = MeetManager.getInstance().getMonitorBitmap();
            // A missing or recycled bitmap ends the call without notifying the view.
            if (bitmap != null && !bitmap.isRecycled()) {
                // save the screenshot as a file and handle it
                String bmpPath = ImageUtils.saveJpegToFolder(bitmap, BinderAppDelegate.getUserTmpFolder(), 100);
                // The JPEG is written at quality 100 to the user temp folder, and the thumbnail is
                // generated from that saved file. Both paths go to the view.
                String thumbnailPath = ImageUtils.saveThumbnailFromPath(BinderAppDelegate.getUserTmpFolder(), bmpPath);
                if (view != null) {
                    view.snapScreen(bmpPath, thumbnailPath);
                }
            }
        } else {
            if (view != null) {
                view.snapEntity(item);
            }
        }
    }

    /**
     * Acts only when the arguments bundle exists and its action_module int is 1. Bundle.getInt
     * returns 0 for a missing key, so a missing value does nothing. The meet binder must exist and
     * the entity must unwrap to a BinderPageVO; otherwise the method returns silently, before any
     * progress is shown.
     */
    private void copyPage(com.belrazo.binder.ui.event.TaggedRequest event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == 1) {
                Binder2 binderObject = MeetManager.getInstance().getBinderObject();
                if (binderObject == null) {
                    return;
                }
                Object entity = Parcels.unwrap(bundle.getParcelable("entity"));
                if (!(entity instanceof BinderPageVO)) {
                    return;
                }
                BinderPageVO binderPageVO = (BinderPageVO) entity;
                // Only the item id and object id are carried over into the new Page2 passed to
                // copyPages.
                Page2 page = new Page2();
                page.setItemId(binderPageVO.getItemId());
                page.setObjectId(binderPageVO.getObjectId());
                // The folder is read from the same arguments bundle. Without one, dest stays null
                // and copyPages receives null as the parent folder.
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                Folder2 dest = null;
                if (binderFolderVO != null) {
                    dest = binderFolderVO.toBinderFolder();
                }
                if (view != null) {
                    view.showProgress();
                }
                // The event source is cast to the target Userboard. Success calls onSaved and
                // error calls onWarning with the code, and in both cases progress is hidden
                // afterwards.
                Userboard targetBinder = (Userboard) event.getSource();
                SignatureManager interactor = new FileFolderManager();
                interactor.init(binderObject, null, null);
                interactor.copyPages(Arrays.asList(page), targetBinder, dest, true, false, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.onSaved();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.onWarning(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows copyPage step for step with a BinderFileVO entity, but calls copyFiles, which takes
     * no true and false flags.
     */
    private void copyFile(com.belrazo.binder.ui.event.TaggedRequest event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == 1) {
                Binder2 binderObject = MeetManager.getInstance().getBinderObject();
                if (binderObject == null) {
                    return;
                }
                Object entity = Parcels.unwrap(bundle.getParcelable("entity"));
                if (!(entity instanceof BinderFileVO)) {
                    return;
                }
                BinderFileVO binderFileVO = (BinderFileVO) entity;
                // Only the item id and object id are copied into the new BinderFile sent to
                // copyFiles.
                BinderFile file = new BinderFile();
                file.setItemId(binderFileVO.getItemId());
                file.setObjectId(binderFileVO.getObjectId());
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                Folder2 dest = null;
                if (binderFolderVO != null) {
                    dest = binderFolderVO.toBinderFolder();
                }
                if (view != null) {
                    view.showProgress();
                }
                Userboard destBinder = (Userboard) event.getSource();
                SignatureManager interactor = new FileFolderManager();
                interactor.init(binderObject, null, null);
                interactor.copyFiles(Arrays.asList(file), destBinder, dest, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.onSaved();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.onWarning(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Also requires action_module 1. Unlike the copy methods, it does not need the meet binder.
     * The upload target is a new Binder2 that carries only the destination Userboard's board id as
     * its object id.
     */
    private void saveScreenshot(com.belrazo.binder.ui.event.TaggedRequest event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == 1) {
                Userboard binder = (Userboard) event.getSource();
                Binder2 binderObject = new Binder2();
                binderObject.setObjectId(binder.getBoardId());

                // Both paths come from the event arguments as supplied by the sender; neither is
                // checked here.
                String bmpPath = event.getArguments().getString("screen_bmp_path");
                String thumbnailPath = event.getArguments().getString("screen_bmp_thumb_path");
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                Folder2 dest = null;
                if (binderFolderVO != null) {
                    dest = binderFolderVO.toBinderFolder();
                }
                if (view != null) {
                    view.showProgress();
                }
                // The image dimensions are read from the file before upload because
                // createImageFile takes width and height as separate arguments (first and second
                // of the pair).
                Pair<Integer, Integer> bmpSize = ImageUtils.getImageSize(bmpPath);

                // A separate interactor is made per save and bound to the destination binder, so
                // the binderInteractor field stays tied to the meet binder.
                BinderFileService fileImportInteractor = new FeedUploadInteractorImpl();
                fileImportInteractor.setBinder(binderObject);
                // bmpPath is passed twice, as the second and the last argument, with the thumbnail
                // path between the size and that last argument. A failure is logged and shown as a
                // warning.
                fileImportInteractor.createImageFile(dest, bmpPath, null, bmpSize.first, bmpSize.second, thumbnailPath, bmpPath, new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (view != null) {
                            view.onSaved();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.onWarning(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isAudioJoined() {
        // A null roster counts as not joined. Any VoIP or telephony state other than None counts
        // as joined.
        MeetMember currentRoster = MeetManager.getInstance().getMyRoster();
        // For example, a roster with a VoIP state of None and a telephony state of None gives
        // false, while a non-None value in either gives true.
        if (currentRoster != null && (currentRoster.getVoipState() != MeetMember.VideoState.None || currentRoster.getTelephonyState() != MeetMember.AudioState.None)) {
            return true;
        }
        return false;
    }
}
