/*
 * Implements the SDK's chat and meeting API on top of the binder (chat session) services and the
 * meeting manager. The first ensureInitialized call subscribes to the user's binders and registers
 * this instance for binder and activity-lifecycle events. From then on, binder changes are turned
 * into MXGroupChatSession objects by toChatSession and passed to the registered session callback.
 * Chat calls check that MXAccountManager is initialized, link the account if needed, and then look
 * up, create or open binders, or build conversation fragments. Meeting starts go through
 * startMeetRequest, which checks login, any running meeting, capabilities and invitee limits
 * before MeetManager starts the meeting. A successful start or join registers this instance on
 * EventBus and sets inMeet, and the flag event that endMeet posts undoes both.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.ApiException;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.FeatureConfig;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.StatusListener;
import com.belrazo.binder.lifecycle.ActivityLifecycleTracker;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.conversation.BinderConversationFragment;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.parceler.Parcels;
import org.apache.commons.io.FilenameUtils;

/**
 * Implementation class of chat API interfaces
 */
public class BelrazoChatSDKImpl extends MXChatManager implements ActivityLifecycleTracker.LifecycleListener, UserBinderApi.UserBinderListener {
    // Logging tag.
    private static final String tag = BelrazoChatSDKImpl.class.getSimpleName();

    // We define the max members for group chat.
    public static final int MAX_GROUP_CHAT_MEMBERS = 4;

    // The binder id of current opened binder.
    private String currentBinderId;

    // The on invite listener for group chat
    private OnInviteListener inviteListener;

    // The group chat session callback to notify the group chat session updated.
    private MXGroupChatSessionCallback groupChatSessionCallback;

    // Listener of the chat being opened.
    private OnOpenChatListener openChatListener;

    // Listener of the chat being created.
    private OnCreateChatListener createChatListener;

    // Listener for group meeting
    private StatusListener meetListener;

    /**
     * Set to true after a meeting is started or joined and this instance has registered on
     * EventBus. stopMeetListening reads it so that unregistering and resetting happen once per
     * meeting.
     */
    private boolean inMeet; // Are we in the group meeting
    /**
     * Becomes true only when initialize runs while the sync state is not NONE. handleUserStateNone
     * clears it, so the next ensureInitialized call repeats the whole setup.
     */
    private boolean initialized; // Has been initialized already.

    /**
     * Created by initialize and kept afterwards, even after handleUserStateNone stops it. It
     * supplies the binder lists for findBinder, session listing and unread counts, and it creates
     * binders and sends invites. Until the first initialize it is null, which is why the methods
     * below check it before use.
     */
    private UserBinderApi userBindersInteractor;

    /**
     * Hook from MXChatManager. Runs initialize until a run succeeds, and does nothing once
     * initialized is true.
     */
    @Override
    protected void ensureInitialized() {
        if (!initialized) {
            initialize();
        }
    }

    /**
     * The order matters. The manager is created and this instance is registered as its listener
     * and as the lifecycle listener before binders are subscribed, so no early binder events are
     * lost. Only after subscribing is the sync state checked. With NONE, handleUserStateNone
     * undoes the setup at once and initialized stays false.
     */
    private void initialize() {
        if (initialized) {
            Log.w(tag, "already been initialized");
            return;
        }
        // initialize the interactor.
        userBindersInteractor = new UserBinderManager();
        // Registers this instance so that the onUserBinders* methods below receive create, update
        // and delete events.
        userBindersInteractor.addListener(this);
        // Lets onActivityChanged and onAppStateChanged keep the account manager's top activity
        // current.
        ActivityLifecycleTracker.getInstance().setListener(this);

        // Starts the binder subscription. The second argument is passed as null here.
        userBindersInteractor.subscribeBinders(true, null);
        // A NONE sync state is treated as not logged in, the same test that isNotLoggedIn makes.
        if (SdkProvider.getInstance().getSyncState() == BelrazoSdk.SyncState.NONE) {
            handleUserStateNone();
        } else {
            initialized = true;
        }
    }

    /**
     * Undoes what initialize set up: the listener is replaced by null, the interactor is stopped
     * and the flag is cleared. The interactor reference itself is kept, so later null checks on it
     * still pass.
     */
    private void handleUserStateNone() {
        Log.d(tag, "onUserStateNone()");

        if (userBindersInteractor != null) {
            userBindersInteractor.addListener((UserBinderApi.UserBinderListener) null);
            userBindersInteractor.stop();
        }

        initialized = false;
    }

    /**
     * Set invite callback listener
     *
     * @param listener
     */
    @Override
    public void setOnInviteListener(OnInviteListener listener) {
        // Kept as the shared inviteListener. inviteMembers replaces it whenever it is given a
        // non-null listener, and both invite results and limit failures are sent to this field.
        this.inviteListener = listener;
    }

    /**
     * Set remote notification type.
     *
     * @param type
     */
    @Override
    public void setRemoteNotificationType(PushNotificationType type) {
        // Same as the two-argument form with a null class name.
        setRemoteNotificationType(type, null);
    }

    @Override
    public void setRemoteNotificationType(PushNotificationType type, String clsName) {
        // Only LONG_CONNECTION does anything here: it starts the remote service for the given
        // class name. Any other type is ignored by this method.
        if (PushNotificationType.LONG_CONNECTION == type) {
            BinderAppDelegate.startRemoteServiceForClass(BinderAppDelegate.getAppContext(), clsName);
        }
    }

    /**
     * Create a new group chat session (binder)
     *
     * @param topic     binder title
     * @param uniqueIds members' unique Ids
     * @param listener  callback when group chat session is created
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void createChat(final String topic, List<String> uniqueIds, final OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        Log.d(tag, "createChat(String, List<String>, OnCreateChatListener)");
        // Passes a null org map, so all invitees come from uniqueIds.
        createChat(topic, uniqueIds, null, listener);
    }

    /**
     * Create an individual chat session with one member
     *
     * @param calleeUniqueId member's unique Id
     * @param listener       callback when chat session is created
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void createIndividualChat(final String calleeUniqueId, final OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        Log.d(tag, "startIndividualChat(String, OnCreateChatListener)");
        // Passes a null org id, so the callee is invited by unique id alone.
        createIndividualChat(calleeUniqueId, null, listener);
    }

    /**
     * Check if one chat session is individual or not.
     *
     * @param sessionId the id of chat session.
     * @return true if one chat session is individual chat session otherwise false.
     */
    @Override
    public boolean isIndividualChat(final String sessionId) {
        // The lookup goes through findBinder. An empty id, an unknown id or a binder list not yet
        // delivered all give null, and so false.
        final Userboard binder = findBinder(sessionId);
        if (binder != null && binder.isConversation()) {
            return true;
        }
        return false;
    }

    /**
     * Open one chat session.
     *
     * @param binderID binder id
     * @param listener callback when the chat session is opened.
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void openChat(final String binderID, final OnOpenChatListener listener) throws ApiException.InvalidAccountManagerException {
        // Opens the first tab (0) with no extras in activity mode, so openChatInternal also
        // navigates to the binder screen.
        openChatInternal(binderID, 0, null, false, listener);
    }

    /**
     * Open one chat session at the given tab.
     *
     * @param binderID
     * @param jumpTab
     * @param listener
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void openChat(final String binderID, final int jumpTab, final OnOpenChatListener listener) throws ApiException.InvalidAccountManagerException {
        // Same as the two-argument openChat, except that jumpTab chooses the tab on the binder
        // screen.
        openChatInternal(binderID, jumpTab, null, false, listener);
    }

    /**
     * Delete one chat session.
     *
     * @param binderID chat session (binder) id
     * @return the error code
     * 504: the deletion was requested;
     * 600: MXAccountManager isn't initialized;
     * 50402: the binder id is empty;
     * 50401: the binder was not found.
     */
    @Override
    public int deleteChat(final String binderID) {
        // The code is returned synchronously. 504 means only that deleteBinder was called; the
        // real outcome of the deletion is just logged in the callback.
        Log.d(tag, "deleteChat(), binderID = " + binderID);

        // Checked first, so an uninitialized manager returns 600 even when the id is empty.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "deleteChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return 600;
        }

        if (TextUtils.isEmpty(binderID)) {
            return 50402;
        }

        // If the interactor has not been created yet, the method falls through to 50401 without
        // looking up the binder.
        if (userBindersInteractor != null) {
            final Userboard binder = findBinder(binderID);
            if (binder != null) {
                userBindersInteractor.deleteBinder(binder, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void o) {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                    }
                });
                // Returned as soon as the request is sent, before the deletion finishes.
                return 504;
            }
        }

        return 50401;
    }

    /**
     * Stop listening for chat session changes.
     */
    @Override
    public void unlink() {
        Log.d(tag, "unlink()");
        handleUserStateNone();
    }

    /**
     * Invite user(s) to join into the specified chat session.
     *
     * @param binderID binder id
     * @param uniqueIds members' unique Id
     * @param listener callback when invite user is finished.
     */
    @Override
    public void inviteByUniqueIds(final String binderID, List<String> uniqueIds, final OnInviteListener listener) {
        // The manager is checked here so the failure is reported with 600 before inviteMembers
        // records the listener.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "inviteByUniqueIds() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        // A null org map means only the flat unique-id list is invited.
        inviteMembers(binderID, null, uniqueIds, listener);
    }

    /**
     * Import local files to host of the current meeting to share outside.
     *
     * @param files a list of local files
     */
    @Override
    public void importLocalFiles(List<String> files) {

        // A null or empty list returns before the uploader is read, so nothing is shared or
        // uploaded.
        if (files == null || files.size() <= 0) {
            Log.d(tag, "importLocalFiles(): file list empty!");
            return;
        }

        // The binder and folder come from the uploader set through MXChatCustomizer. Without one,
        // the method returns without logging.
        MeetUiSettings.ResourceUpload resourceUploader = MXChatCustomizer.getResourceUploader();
        if (resourceUploader == null) {
            return;
        }

        final Binder2 binderObject = resourceUploader.getBinder();
        if (binderObject == null) {
            Log.d(tag, "importLocalFiles(): binderObject is null!");
            return;
        }

        // if the self member is flagged as myself, export the file directly
        if (binderObject.getSelfMember().isMyself()) {
            // Then each file is shared in the meeting directly; otherwise each file is uploaded
            // into the binder instead.
            for (String file : files) {
                // Each path goes straight to MeetManager for screen sharing. The second argument
                // is null, so no result is reported.
                MeetManager.getInstance().startShareWithFile(file, null);
            }
        } else {
            // import the file to the binder first
            BinderFileService binderFileService = new FeedUploadInteractorImpl();
            // The binder must be set before any upload, because every uploadResourceFile call
            // below puts its file into that binder.
            binderFileService.setBinder(binderObject);
            for (String file : files) {
                // Only the last path segment is kept as the display name. For example,
                // "/sdcard/docs/plan.pdf" becomes "plan.pdf".
                final String fileName = FilenameUtils.getName(file);
                // Each file is uploaded on its own into the uploader's folder. Success is ignored
                // and errors are only logged, so callers get no per-file result.
                binderFileService.uploadResourceFile(resourceUploader.getFolder(), file, fileName, new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderObjectFile) {
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                    }
                });
            }
        }
    }

    /**
     * Get all chat session as a list
     *
     * @return a list of MXGroupChatSession object
     */
    @Override
    public List<MXGroupChatSession> getGroupChatSessions() {
        // Returns null when the account manager is not initialized or the user is not logged in.
        // If no binders were collected, the result is an empty list instead.
        Log.d(tag, "getGroupChatSessions()");
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "getGroupChatSessions() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        if (isNotLoggedIn()) {
            Log.d(tag, "The user is not logged in");
            return null;
        }

        // Filled from bindersList after retrieveBinders returns. Only binders the callback
        // delivered by then are converted.
        List<MXGroupChatSession> sessions = new ArrayList<>();
        List<Userboard> bindersList = new ArrayList<>();
        if (userBindersInteractor != null) {
            // The first argument is false here, while getTotalNumberOfUnreadMessages and
            // findBinder pass true.
            userBindersInteractor.retrieveBinders(false, new AsyncCallbacks.Callback<Collection<Userboard>>() {
                @Override
                public void onCompleted(Collection<Userboard> binders) {
                    bindersList.addAll(binders);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                }
            });
        }
        if (bindersList != null) {
            for (Userboard binder : bindersList) {
                // Each binder goes through toChatSession, the same conversion the change callbacks
                // use, so listed sessions and notified sessions have the same shape.
                sessions.add(toChatSession(binder));
            }

        }
        return sessions;
    }

    /**
     * Get total unread messages
     */
    @Override
    public int getTotalNumberOfUnreadMessages() {
        // Both early exits return 0, so callers cannot tell "not ready" apart from "nothing
        // unread".
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "getTotalNumberOfUnreadMessages() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return 0;
        }

        if (isNotLoggedIn()) {
            Log.d(tag, "The user is not logged in");
            return 0;
        }

        List<Userboard> bindersList = new ArrayList<>();
        if (userBindersInteractor != null) {
            // Only unread counts delivered before retrieveBinders returns are summed. An
            // error or no binders gives 0.
            userBindersInteractor.retrieveBinders(true, new AsyncCallbacks.Callback<Collection<Userboard>>() {
                @Override
                public void onCompleted(Collection<Userboard> binders) {
                    bindersList.addAll(binders);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                }
            });
        }
        int totalUnreadCount = 0;
        if (bindersList != null) {
            for (Userboard binder : bindersList) {
                // Adds up the per-binder unread feed counts. For example, three binders with 2, 0
                // and 5 unread give 7.
                totalUnreadCount += binder.getFeedUnreadCount();
            }
        }
        return totalUnreadCount;
    }

    /**
     * Start a group meeting.
     *
     * @param meetTopic         meeting title
     * @param inviteEmails      the emails of invitees
     * @param inviteeUniqueIds  the unique ids of invitees
     * @param onStartMeetLister callback after started meeting successfully or failed.
     * @throws MXSDKException.Unauthorized
     */
    @Override
    public void startMeet(final String meetTopic, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // No org map and no option bundle. The meeting activity is launched once the meeting has
        // started.
        startMeetInternal(meetTopic, inviteEmails, inviteeUniqueIds, null, null, onStartMeetLister, false);
    }

    /**
     * Start a group meeting without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(String meetTopic, List<String> inviteEmails, List<String> inviteeUniqueIds, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // isForFragment is true, so the activity is not launched. The caller is expected to show
        // createMeetFragment itself.
        startMeetInternal(meetTopic, inviteEmails, inviteeUniqueIds, null, null, listener, true);
    }

    /**
     * Join a group meeting.
     *
     * @param meetId meeting id
     * @param name   display name of the attendee
     * @param joinListener callback after joined meeting successfully or failed.
     * @throws MXSDKException.MeetIsInProgress
     */
    @Override
    public void joinMeet(final String meetId, final String name, final OnJoinMeetListener joinListener) throws MXSDKException.MeetIsInProgress {
        // Activity mode: LiveMeetActivity is opened after the join succeeds.
        joinMeetInternal(meetId, name, joinListener, false);
    }

    /**
     * An uninitialized manager is reported through onJoinMeetFailed and the method returns. A
     * meeting already in progress throws instead. The name argument is not passed on to
     * MeetManager.
     */
    private void joinMeetInternal(final String meetId, final String name, final OnJoinMeetListener joinListener, final boolean isForFragment) throws MXSDKException.MeetIsInProgress {
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e(tag, "joinMeet() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (joinListener != null) {
                joinListener.onJoinMeetFailed();
            }
            return;
        }

        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }

        // The join runs asynchronously. The third argument is null.
        MeetManager.getInstance().joinMeet(meetId, new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                // Closes any progress dialog that is showing before the result is reported.
                ProgressHelper.dismiss2();

                // Registered before inMeet is set, so that the flag event from endMeet reaches
                // onMeetSelfEvent and stopMeetListening finds inMeet set.
                EventBus.register(BelrazoChatSDKImpl.this);
                BelrazoChatSDKImpl.this.inMeet = true;

                if (null != joinListener) {
                    // The URL is read from MeetManager after the join, so it belongs to the
                    // meeting just joined.
                    joinListener.onJoinMeetDone(meetId, BelrazoChatSDKImpl.this.getMeetUrl());
                }

                //Set the meet options
                FeatureConfig.MeetOptions options = new FeatureConfig.MeetOptions();
                // The flags come from FeatureChecks and are applied after the listener is told
                // about the join.
                options.autoJoinVOIP = FeatureChecks.isMeetFloatModeAllowed();
                options.autoStartVideo = FeatureChecks.isClipScreenAllowed();
                MeetManager.getInstance().setMeetFlags(options);

                // The fragment variant skips the activity, because the host shows the meeting in
                // its own fragment.
                if (!isForFragment) {
                    BelrazoChatSDKImpl.this.joinLiveMeet(BinderAppDelegate.getAppContext());
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                // The error code and message from MeetManager are dropped. The listener only
                // learns that the join failed.
                ProgressHelper.dismiss2();
                if (joinListener != null) {
                    joinListener.onJoinMeetFailed();
                }
            }
        }, null);
    }

    /**
     * Join a group meeting without opening the meeting activity.
     */
    @Override
    public void joinMeetForFragment(String meetId, String name, OnJoinMeetListener joinListener) throws MXSDKException.MeetIsInProgress {
        joinMeetInternal(meetId, name, joinListener, true);
    }

    /**
     * Return the state of meeting if is in progress.
     *
     * @return
     */
    @Override
    public boolean isAMeetingInProgress() {
        // Reads MeetManager's static state, so it reflects meetings started outside this class
        // too.
        return MeetManager.isMeetInProgress();
    }

    /**
     * The meet URL.
     *
     * @return
     */
    @Override
    public String getMeetUrl() {
        // Delegates to MeetManager. The join and start callbacks call it to report the URL of the
        // meeting that was just started or joined.
        return MeetManager.getInstance().getMeetUrl();
    }

    /**
     * The meet session id.
     *
     * @return
     */
    @Override
    public String getMeetId() {
        // The current meeting id held by MeetManager. onMeetSelfEvent reports it to the meeting
        // status listener.
        return MeetManager.getInstance().getMeetId();
    }

    /**
     * Notify the callback if group chat session is created, updated or deleted.
     *
     * @param cb
     */
    @Override
    public void setGroupChatSessionCallback(MXGroupChatSessionCallback cb) {
        // onUserBindersCreated, onUserBindersUpdated and onUserBindersDeleted only report when
        // this is non-null. Passing null stops the notifications, and it also stops the ring that
        // onUserBindersCreated starts.
        groupChatSessionCallback = cb;
    }

    /**
     * Get the chat members
     *
     * @param sessionId binder id
     * @param listener  callback when chat members are returned
     */
    @Override
    public void getChatMembers(String sessionId, final OnGetChatMembersListener listener) {

        // An empty id is rejected synchronously with 506 before any loader is created.
        if (TextUtils.isEmpty(sessionId)) {
            if (listener != null) {
                listener.onGetChatMembersFailed(506, "BinderId is null.");
            }
            return;
        }

        // load binder by id.
        final BinderController binderInteractor = new BoardManager();
        // A new BoardManager is created for each call. Only the load success and load failure
        // handlers do any work; every other binder event is ignored.
        BinderController.BinderListener callback = new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean isReload) {
                if (binderInteractor == null) {
                    if (listener != null) {
                        listener.onGetChatMembersFailed(506, "Load Chat failed.");
                    }
                    return;
                }

                // Read after the load completes. A null binder is reported with the same 506 code
                // as a failed load.
                final Binder2 binderObject = binderInteractor.getBinder();
                if (binderObject == null) {
                    if (listener != null) {
                        listener.onGetChatMembersFailed(506, "Load Chat failed.");
                    }
                    return;
                }

                // reformat the members as the return value.
                List<BinderMember> boardMemebers = binderObject.getMembers();
                // Every member is copied, including the current user, and there is no cap. This
                // differs from toChatSession, which skips the user and keeps at most four members.
                ArrayList<MXGroupChatMember> memberList = new ArrayList<MXGroupChatMember>();
                for (BinderMember user : boardMemebers) {
                    MXGroupChatMember member = new MXGroupChatMember();
                    member.setUniqueId(user.getUniqueId());
                    member.setAvatarPath(user.getPicture());
                    member.setFirstName(user.getFirstName());
                    member.setLastName(user.getLastName());
                    member.setStatus(user.getMemberStatus());
                    member.setOrgId(user.getOrgId());
                    memberList.add(member);
                }

                if (listener != null) {
                    listener.onGetChatMembersDone(memberList);
                }
            }

            @Override
            public void onBinderLoadFailed(int code, String message) {
                // The loader's own code and message are passed to the caller unchanged.
                Log.e(tag, "onBinderLoadFailed called with: code = {}, message = {}", code, message);
                if (listener != null) {
                    listener.onGetChatMembersFailed(code, message);
                }
            }

            public void onBinderLoadError(int code, String message) {
            }

            // The handlers below are empty because this listener exists only to get one load
            // result.
            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeout) {
            }
        };

        // The listener is registered before loadBinderById, so the load result cannot arrive
        // before anyone is listening.
        binderInteractor.addBinderListener(callback);
        binderInteractor.loadBinderById(sessionId, null);
    }

    /**
     * Get the meet member list
     *
     * @param listener callback when meet members are returned.
     */
    @Override
    public void getMeetMembers(final OnGetMeetMembersListener listener) {
        // With no listener there is nowhere to send the list, so no work is done.
        if (listener == null) {
            return;
        }

        // Code 700 reports that no meeting is running. Otherwise the participants are read
        // synchronously.
        if (!MeetManager.isMeetInProgress()) {
            listener.onGetMeetMembersFailed(700, "No meet is in progress!");
            return;
        }

        // transform meet member list to the return value.
        ArrayList<MXGroupMeetMember> memberList = new ArrayList<>();
        for (MeetMember participant : MeetManager.getInstance().getParticipants()) {
            // Participants that are not Roster instances become empty MXGroupMeetMember objects.
            MXGroupMeetMember member = toMeetMember(participant);
            memberList.add(member);
        }

        listener.onGetMeetMembersDone(memberList);
    }

    @Override
    public Context getContext() {
        // The top activity tracked by the account manager. onActivityChanged keeps it current, and
        // it is null until the first update.
        return MXAccountManager.getTopActivity();
    }

    @Override
    public void setBinderEmailHost(String emailHost) {
    }

    /**
     * Open one chat session.
     *
     * @param sessionId    binder id
     * @param extraInfo    additional information which is provided by the partner
     * @param openListener callback when chat session is opened
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void openChatForFragment(String sessionId, Bundle extraInfo, final OnOpenChatForFragmentListener openListener) throws ApiException.InvalidAccountManagerException {
        // Opens the first tab (0).
        openChatForFragment(sessionId, 0, extraInfo, openListener);
    }

    @Override
    public void openChatForFragment(final String sessionId, final int jumpTab, final Bundle extraInfo, final OnOpenChatForFragmentListener openListener) throws ApiException.InvalidAccountManagerException {
        // Unlike openChat, this variant reports an uninitialized manager through the listener with
        // 600 instead of throwing.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "openChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (openListener != null) {
                openListener.onOpenChatForFragmentFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        Log.i(tag, "openChatForFragment: binderId = " + sessionId + ", tab = " + jumpTab);
        // isForFragment is true, so openChatInternal reports success without navigating. The
        // fragment is built in the success callback.
        openChatInternal(sessionId, jumpTab, extraInfo, true, new OnOpenChatListener() {
            @Override
            public void onOpenChatSuccess() {
                if (openListener != null) {
                    // The binder is looked up a second time. If it is missing now, the fragment
                    // variant reports 50102 itself.
                    final Userboard binder = findBinder(sessionId);
                    if (binder == null) {
                        openListener.onOpenChatForFragmentFailed(50102, "Can't find binder with id: " + sessionId);
                        return;
                    }

                    Bundle arguments = new Bundle();
                    UserBinderViewItem userBinderObject = new UserBinderViewItem();
                    userBinderObject.fromUserBinder(binder);
                    // The binder's view item is wrapped with Parceler and stored under the
                    // "UserBinderVO" key of the fragment arguments.
                    arguments.putParcelable("UserBinderVO", Parcels.wrap(userBinderObject));
                    Log.i(tag, "The UserBinderVO objectId: " + userBinderObject.getObjectId());

                    if (extraInfo != null) {
                        // The caller's extras are merged after the view item. A "UserBinderVO" key
                        // in extraInfo would therefore replace the wrapped item, as Bundle.putAll
                        // overwrites keys.
                        arguments.putAll(extraInfo);
                    }

                    // createConversationFragment adds the jump tab to these arguments.
                    Fragment fragment = createConversationFragment(MXAccountManager.getInstanceContext(), sessionId, jumpTab, arguments);
                    openListener.onOpenChatForFragmentSuccess(sessionId, fragment);
                }
            }

            @Override
            public void onOpenChatFailed(int errorCode, String errorMsg) {
                if (openListener != null) {
                    // openChatInternal's specific code, such as 50102 or 50105, is replaced by
                    // 501. Only the message keeps the detail.
                    openListener.onOpenChatForFragmentFailed(501, errorMsg);
                }
            }
        });
    }

    @Override
    public void createChatForFragment(String topic, OnCreateChatForFragmentListener createListener) throws ApiException.InvalidAccountManagerException, ApiException.MissingChatListenerException {
        // No invitees, so only the binder with the given topic is created.
        createChatForFragment(topic, null, null, createListener);
    }

    @Override
    public void createIndividualChatForFragment(String calleeUniqueId, OnCreateChatForFragmentListener createListener) throws ApiException.InvalidAccountManagerException, ApiException.MissingChatListenerException {
        // A null org id invites the callee by unique id alone.
        createIndividualChatForFragment(calleeUniqueId, null, createListener);
    }

    @Override
    public void createIndividualChatForFragment(String uniqueId, String orgId, final OnCreateChatForFragmentListener createListener) throws ApiException.InvalidAccountManagerException, ApiException.MissingChatListenerException {
        // An uninitialized manager is reported with 600 through the listener. Creation itself can
        // still throw InvalidAccountManagerException from getAccountManager.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "createIndividualChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (createListener != null) {
                createListener.onCreateChatForFragmentFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        // This variant requires the customizer's open-chat event listener to be set; without it,
        // MissingChatListenerException is thrown before anything is created.
        if (MXChatCustomizer.getOpenChatEventListener() == null) {
            Log.d(tag, "createChatForFragment, the OnCreateChatForFragmentListener callback isn't set before this API");
            throw new ApiException.MissingChatListenerException();
        }
        // openAfterCreate is false, so no binder screen is opened. The caller receives a fragment
        // instead.
        createIndividualChatInternal(uniqueId, orgId, false, new OnCreateChatListener() {
            @Override
            public void onCreateChatSuccess(String sessionId) {
                if (createListener != null) {
                    Bundle arguments = new Bundle();
                    final Userboard binder = findBinder(sessionId);
                    UserBinderViewItem userBinderObject = new UserBinderViewItem();
                    userBinderObject.fromUserBinder(binder);
                    arguments.putParcelable("UserBinderVO", Parcels.wrap(userBinderObject));
                    // Tab 0 and the wrapped view item form the fragment arguments, and the result
                    // goes back to the partner with the session id.
                    Fragment fragment = createConversationFragment(MXAccountManager.getInstanceContext(), sessionId, 0, arguments);

                    // callback to partner.
                    createListener.onCreateChatForFragmentSuccess(sessionId, fragment);
                }
            }

            @Override
            public void onCreateChatFailed(int errorCode, String errorMsg) {
                if (createListener != null) {
                    // Any creation error is reported as 500 with the original message.
                    createListener.onCreateChatForFragmentFailed(500, errorMsg);
                }
            }
        });
    }

    /**
     * Pass the back key to the conversation fragment.
     *
     * @param fragment
     * @return true if back key is handled by UI Kit.
     */
    @Override
    public boolean onBackPressed(Fragment fragment) {
        // Only conversation fragments built by this SDK are asked. Any other fragment gives false,
        // so the host handles the back key.
        if (fragment instanceof BinderConversationFragment) {
            return ((BinderConversationFragment) fragment).handleBackPress();
        }
        return false;
    }

    /**
     * Left empty: sending to everyone does nothing in this implementation.
     */
    @Override
    public void sendMsgAll(String msg) {
    }

    /**
     * Left empty: replies do nothing in this implementation.
     */
    @Override
    public void replyMsgTo(String msgId, String msg) {
    }

    /**
     * Invite user(s) to join into the specified chat session.
     *
     * @param binderID     binder id
     * @param orgUniqueIds org id -> unique id list mapping.
     * @param listener     callback when invite user is finished.
     */
    @Override
    public void inviteByUniqueIdsWithOrgId(String binderID, Map<String, List<String>> orgUniqueIds, OnInviteListener listener) {
        // Same check and 600 code as inviteByUniqueIds, but the invitees come only from the org
        // map.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "inviteByUniqueIds() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        inviteMembers(binderID, orgUniqueIds, null, listener);
    }

    @Override
    public void inviteParticipants(final Map<String, List<String>> orgUniqueIds, final String message) {
        // No listener is passed, so the caller is never told the result. The three start callbacks
        // use this overload to invite after a meeting starts.
        inviteParticipantsInternal(null, null, orgUniqueIds, message, null);
    }

    @Override
    public void inviteParticipants(final List<String> emails, final List<String> uniqueIds, final String message) {
        // Emails and unique ids only, with no listener.
        inviteParticipantsInternal(emails, uniqueIds, null, message, null);
    }

    /**
     * Invite user(s) to an existing meet.
     *
     * @param uniqueIds        the to be invited user unique id list.
     * @param orgUniqueIds     the org id ->unique ids list mapping.
     * @param message          the invite message.
     * @param onInviteListener callback when users are invited.
     */
    @Override
    public void inviteParticipants(final List<String> uniqueIds, final Map<String, List<String>> orgUniqueIds, final String message, final OnInviteListener onInviteListener) {
        // The only overload that reports its result. Emails are not supported here.
        inviteParticipantsInternal(null, uniqueIds, orgUniqueIds, message, onInviteListener);
    }

    /**
     * Start a group meeting.
     *
     * @param meetTopic        meeting title
     * @param inviteEmails     the emails of invitees
     * @param inviteeUniqueIds the unique ids of invitees
     * @param orgUniqueIds     the org id ->unique ids list mapping.
     * @param startMeetOptions meeting options to config the meeting.
     * @param listener         callback after started meeting successfully or failed.
     */
    @Override
    public void startMeet(String meetTopic, List<String> inviteEmails, List<String> inviteeUniqueIds, Map<String, List<String>> orgUniqueIds, Bundle startMeetOptions, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Activity mode with the full set of invitees and options.
        startMeetInternal(meetTopic, inviteEmails, inviteeUniqueIds, orgUniqueIds, startMeetOptions, listener, false);
    }

    /**
     * Every invitee list goes to startMeetRequest for the limit check. After the start,
     * onMeetStarted invites the same lists, applies the recording option and reports to the
     * listener.
     */
    private void startMeetInternal(final String meetTopic, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final Map<String, List<String>> orgUniqueIds, final Bundle startMeetOptions, final OnStartMeetListener listener, final boolean isForFragment) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetRequest(meetTopic, null, inviteEmails, inviteeUniqueIds, orgUniqueIds, startMeetOptions, listener, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                ProgressHelper.dismiss2();

                //listen to the meet events
                EventBus.register(BelrazoChatSDKImpl.this);

                // invite the participants
                BelrazoChatSDKImpl.this.inviteParticipantsInternal(inviteEmails, inviteeUniqueIds, orgUniqueIds, null, null);

                // Set after EventBus registration, so that onMeetSelfEvent can unregister this
                // instance and clear the flag.
                BelrazoChatSDKImpl.this.inMeet = true;

                //Handle the meeting options
                if (startMeetOptions != null && startMeetOptions.getBoolean("local_meet_option_auto_meet_recording", false)) {
                    //Try to start meet recording or resume if is paused.
                    MeetSessionContract.RecordingStatus status = MeetManager.getInstance().getRecordingStatus();
                    // Recording handling: PAUSED is resumed, any status other than STARTED is set
                    // to STARTED, and a recording that is already STARTED is left alone.
                    if (status == MeetSessionContract.RecordingStatus.PAUSED) {
                        MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.RESUMED);
                    } else if (status != MeetSessionContract.RecordingStatus.STARTED) {
                        MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.STARTED);
                    }
                }

                if (listener != null) {
                    // The listener receives the meeting id and the URL MeetManager holds after the
                    // start.
                    listener.onStartMeetDone(meetId, BelrazoChatSDKImpl.this.getMeetUrl());
                }

                // Activity mode launches LiveMeetActivity from the application context.
                if (!isForFragment) {
                    BelrazoChatSDKImpl.this.startLiveMeet(BinderAppDelegate.getAppContext());
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                ProgressHelper.dismiss2();
                if (listener != null) {
                    // This variant replaces MeetManager's code with 201. The other start variants
                    // pass errCode through.
                    listener.onStartMeetFailed(201, errMsg);
                }
            }
        });
    }

    /**
     * Start a group meeting without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(String meetTopic, List<String> inviteEmails, List<String> inviteeUniqueIds, Map<String, List<String>> orgUniqueIds, Bundle startMeetOptions, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetInternal(meetTopic, inviteEmails, inviteeUniqueIds, orgUniqueIds, startMeetOptions, listener, true);
    }

    /**
     * Start a group meeting.
     *
     * @param meetTopic         meeting title
     * @param orgUniqueIds      org id -> unique id list mapping
     * @param autoJoinAudio     If need join
     * @param autoStartDownSync If need start screen sharing
     * @param listener          callback after started meeting successfully or failed.
     */
    @Override
    public void startMeet(String meetTopic, Map<String, List<String>> orgUniqueIds, final boolean autoJoinAudio, boolean autoStartDownSync, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Activity mode. The two booleans are carried in an option bundle.
        startMeetWithOrgs(meetTopic, orgUniqueIds, autoJoinAudio, autoStartDownSync, listener, false);
    }

    /**
     * Builds an option bundle with the two auto flags and no recording key. startMeetRequest
     * therefore sets autoRecording to false for this path.
     */
    private void startMeetWithOrgs(final String meetTopic, final Map<String, List<String>> orgUniqueIds, final boolean autoJoinAudio, final boolean autoStartDownSync, final OnStartMeetListener listener, final boolean isForFragment) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {

        Bundle meetOptions = new Bundle();
        // These keys are read back in startMeetRequest and passed to the customizer's
        // setAutoFlags.
        meetOptions.putBoolean("local_meet_option_auto_join_audio", autoJoinAudio);
        meetOptions.putBoolean("local_meet_option_auto_startDS", autoStartDownSync);

        startMeetRequest(meetTopic, null, null, null, orgUniqueIds, meetOptions, listener, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                ProgressHelper.dismiss2();

                //listen to the meet events
                EventBus.register(BelrazoChatSDKImpl.this);

                // invite the participants
                BelrazoChatSDKImpl.this.inviteParticipants(orgUniqueIds, null);

                BelrazoChatSDKImpl.this.inMeet = true;

                if (listener != null) {
                    listener.onStartMeetDone(meetId, BelrazoChatSDKImpl.this.getMeetUrl());
                }

                if (!isForFragment) {
                    BelrazoChatSDKImpl.this.startLiveMeet(BinderAppDelegate.getAppContext());
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                ProgressHelper.dismiss2();
                if (listener != null) {
                    // MeetManager's code is passed through unchanged.
                    listener.onStartMeetFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Start a group meeting without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(String meetTopic, Map<String, List<String>> orgUniqueIds, final boolean autoJoinAudio, boolean autoStartDownSync, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Fragment mode: same as startMeet with the org map, but no activity is launched.
        startMeetWithOrgs(meetTopic, orgUniqueIds, autoJoinAudio, autoStartDownSync, listener, true);
    }

    /**
     * Start a group meeting.
     *
     * @param meetTopic         meeting title
     * @param inviteEmails      the emails of invitees
     * @param inviteeUniqueIds  the unique ids of invitees
     * @param joinAudio         If need join
     * @param startDownSync     If need start screen sharing
     * @param onStartMeetLister callback after started meeting successfully or failed.
     */
    @Override
    public void startMeet(final String meetTopic, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final boolean joinAudio, final boolean startDownSync, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetWithAudio(meetTopic, inviteEmails, inviteeUniqueIds, joinAudio, startDownSync, onStartMeetLister, false);
    }

    /**
     * Same flow as startMeetWithOrgs, but the invitees are emails and unique ids instead of an org
     * map.
     */
    private void startMeetWithAudio(final String meetTopic, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final boolean joinAudio, final boolean startDownSync, final OnStartMeetListener listener, final boolean isForFragment) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {

        Bundle meetOptions = new Bundle();
        meetOptions.putBoolean("local_meet_option_auto_join_audio", joinAudio);
        meetOptions.putBoolean("local_meet_option_auto_startDS", startDownSync);

        startMeetRequest(meetTopic, null, inviteEmails, inviteeUniqueIds, null, meetOptions, listener, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                ProgressHelper.dismiss2();

                // register the events
                EventBus.register(BelrazoChatSDKImpl.this);

                // invite the emails.
                BelrazoChatSDKImpl.this.inviteParticipants(inviteEmails, inviteeUniqueIds, null);

                BelrazoChatSDKImpl.this.inMeet = true;

                if (listener != null) {
                    listener.onStartMeetDone(meetId, BelrazoChatSDKImpl.this.getMeetUrl());
                }

                if (!isForFragment) {
                    BelrazoChatSDKImpl.this.startLiveMeet(BinderAppDelegate.getAppContext());
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                ProgressHelper.dismiss2();
                if (listener != null) {
                    listener.onStartMeetFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Start a group meeting without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(final String meetTopic, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final boolean joinAudio, final boolean startDownSync, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Fragment mode of startMeetWithAudio.
        startMeetWithAudio(meetTopic, inviteEmails, inviteeUniqueIds, joinAudio, startDownSync, onStartMeetLister, true);
    }

    /**
     * Start a group meeting.
     *
     * @param meetTopic        meeting title
     * @param orgUniqueIds     org id -> unique id list mapping
     * @param onStartMeetLister callback after started meeting successfully or failed.
     */
    @Override
    public void startMeet(final String meetTopic, final Map<String, List<String>> orgUniqueIds, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Null meet id, so startMeetRequest starts a new meeting instead of a scheduled one.
        startMeetById(meetTopic, null, orgUniqueIds, onStartMeetLister, false);
    }

    /**
     * Start a group meeting, or a scheduled one by meet id.
     *
     * @param meetTopic         meeting title
     * @param meetID            the meet id
     * @param orgUniqueIds      org id -> unique id list mapping
     * @param onStartMeetLister callback after started meeting successfully or failed.
     */
    private void startMeetById(final String meetTopic, final String meetID, final Map<String, List<String>> orgUniqueIds, final OnStartMeetListener onStartMeetLister, final boolean isForFragment) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {

        // A null meetID starts a new meeting. A non-null meetID makes startMeetRequest search the
        // subscribed meetings for a matching session key. No option bundle is passed, so the
        // customizer's auto flags are left unchanged.
        startMeetRequest(meetTopic, meetID, null, null, orgUniqueIds, null, onStartMeetLister, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                ProgressHelper.dismiss2();

                EventBus.register(BelrazoChatSDKImpl.this);

                // For the scheduled path the org map is null, so this invitation call has no
                // invitees.
                BelrazoChatSDKImpl.this.inviteParticipants(orgUniqueIds, null);
                BelrazoChatSDKImpl.this.inMeet = true;

                if (onStartMeetLister != null) {
                    onStartMeetLister.onStartMeetDone(meetId, BelrazoChatSDKImpl.this.getMeetUrl());
                }

                if (!isForFragment) {
                    BelrazoChatSDKImpl.this.startLiveMeet(BinderAppDelegate.getAppContext());
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                ProgressHelper.dismiss2();
                if (onStartMeetLister != null) {
                    onStartMeetLister.onStartMeetFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Start a group meeting without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(String meetTopic, Map<String, List<String>> orgUniqueIds, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeetById(meetTopic, null, orgUniqueIds, onStartMeetLister, true);
    }
    /**
     * Start a scheduled group meeting by meet id without opening the meeting activity.
     */
    @Override
    public void startMeetForFragment(String meetID, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Scheduled-meeting start in fragment mode. The topic is null, so startMeetRequest builds
        // its default title.
        startMeetById(null, meetID, null, onStartMeetLister, true);
    }

    /**
     * Start a scheduled group meeting by meet id.
     *
     * @param meetID The meet id.
     * @param onStartMeetLister callback after started meeting successfully or failed.
     * @throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress
     */
    @Override
    public void startMeet(final String meetID, final OnStartMeetListener onStartMeetLister) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        // Scheduled-meeting start that launches the meeting activity.
        startMeetById(null, meetID, null, onStartMeetLister, false);
    }

    /**
     * It's a default start meet API when only check user capability. During the successful checking, it will show one progress bar.
     *
     * @param meetTopic
     * @param meetID
     * @param inviteEmails
     * @param inviteeUniqueIds
     * @param orgUniqueIds
     * @param startMeetOptions
     * @param listener
     * @param callStartListener
     * @throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress
     */
    private void startMeetRequest(final String meetTopic, final String meetID, final List<String> inviteEmails, final List<String> inviteeUniqueIds, final Map<String, List<String>> orgUniqueIds, final Bundle startMeetOptions, final OnStartMeetListener listener, final MeetManager.MeetStartCallback callStartListener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {

        // The checks run in this order: an uninitialized manager reports 600 and returns, a NONE
        // sync state throws Unauthorized, and a running meeting throws MeetIsInProgress. Nothing
        // asynchronous starts until all three pass.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e(tag, "startMeet() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onStartMeetFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        if (isNotLoggedIn()) {
            Log.w(tag, "The user is not logged in");
            throw new MXSDKException.Unauthorized();
        }

        if (isAMeetingInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }

        // update the ui config
        if (startMeetOptions != null) {
            // Missing keys default to false, so a bundle without these keys clears all three
            // flags. A null bundle skips setAutoFlags.
            boolean autoJoinAudio = startMeetOptions.getBoolean("local_meet_option_auto_join_audio", false);
            boolean autoStartDownSync = startMeetOptions.getBoolean("local_meet_option_auto_startDS", false);
            boolean autoRecording = startMeetOptions.getBoolean("local_meet_option_auto_meet_recording", false);
            MXChatCustomizer.getCustomizeUIConfig().setAutoFlags(autoJoinAudio, autoStartDownSync, autoRecording);
        }

        String title = meetTopic;
        // With no topic, the title is built from the _Meet string and the signed-in owner's
        // display name.
        if (TextUtils.isEmpty(meetTopic)) {
            Contact owner = MyProfileInteractorImpl.getInstance().getOwner();
            title = BinderAppDelegate.getFormattedString(R.string._Meet, owner.getDisplayName());
        }

        // check use capabilities before start
        final String finalTitle = title;
        // Everything below runs in the capability callback, after the fetch completes.
        UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void capsVO) {
                ProgressHelper.dismiss2();
                // check count of invitees to see if it xceeds the max user limits
                {
                    // Counts the invitees as emails plus unique ids plus each org's list. Null
                    // lists add nothing.
                    long userCount = 0;
                    if (inviteEmails != null) {
                        userCount += inviteEmails.size();
                    }

                    if (inviteeUniqueIds != null) {
                        userCount += inviteeUniqueIds.size();
                    }

                    if (orgUniqueIds != null) {
                        Set<String> keySet = orgUniqueIds.keySet();
                        for (String key : keySet) {
                            List<String> ids = orgUniqueIds.get(key);
                            if (ids != null) {
                                userCount += ids.size();
                            }
                        }
                    }

                    // check the limit at client-side.
                    long usersMax = UsageLimits.getSessionUsersMax();
                    // One seat is kept for the host. With usersMax 10, up to 9 invitees pass and
                    // 10 fail (10 > 9). A usersMax of 0 or less turns the check off.
                    if (usersMax > 0 && userCount > usersMax - 1) {
                        // The exceeded callback and the start listener are both notified here. The
                        // board-limit checks further down notify only one of them.
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onSessionUsersExceeded(usersMax);
                        }
                        if (listener != null) {
                            // Fails with 50201 without calling callStartListener. No start
                            // progress dialog has been shown yet at this point.
                            listener.onStartMeetFailed(50201, "Session User limited exceeded!");
                        }
                        return;
                    }
                }

                // start the meeting now.
                if (MXAccountManager.getTopActivity() != null) {
                    // Shown while the meeting starts. The start callbacks call dismiss2 on both
                    // success and failure.
                    ProgressHelper.show(MXAccountManager.getTopActivity(), false);
                }

                boolean autoRecording = false;
                if (startMeetOptions != null) {
                    // Read separately from the setAutoFlags call above, because
                    // startMeetWithoutInvitees takes the recording flag as its own argument.
                    autoRecording = startMeetOptions.getBoolean("local_meet_option_auto_meet_recording", false);
                }

                //Set the meet options
                FeatureConfig.MeetOptions options = new FeatureConfig.MeetOptions();
                options.autoJoinVOIP = FeatureChecks.isMeetFloatModeAllowed();
                options.autoStartVideo = FeatureChecks.isClipScreenAllowed();
                // The same flags are set before a start as before a join.
                MeetManager.getInstance().setMeetFlags(options);


                if (meetID == null) {
                    // Only the emails are passed to the start. Unique ids and org ids are invited
                    // by the start callback after the meeting exists.
                    MeetManager.getInstance().startMeetWithoutInvitees(finalTitle, inviteEmails, autoRecording, callStartListener);
                } else {
                    //find the meet by meet ID
                    MeetServiceImpl meetService = new MeetServiceImpl();
                    // Looks through the subscribed meeting binders. The first binder that is a
                    // meeting and whose session key equals meetID is used.
                    meetService.subscribeMeets(new AsyncCallbacks.Callback<Collection<Userboard>>() {
                        @Override
                        public void onCompleted(Collection<Userboard> binders) {
                            Userboard scheduledMeet = null;
                            for (Userboard binder : binders) {
                                if (binder.isMeet() && meetID.equals(binder.getMeetSessionKey())) {
                                    scheduledMeet = binder;
                                    break;
                                }
                            }

                            if (scheduledMeet != null) {
                                MeetManager.getInstance().startScheduledMeet(scheduledMeet, callStartListener);
                            } else {
                                // If no binder matches, the start fails with 201 and the id in the
                                // message.
                                callStartListener.onMeetStartFailed(201, "Can't find the meet with ID: " + meetID);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            // A subscription error is passed through with its own code.
                            callStartListener.onMeetStartFailed(i, s);
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                // A capability failure becomes 201 with the server message, and progress is
                // dismissed.
                ProgressHelper.dismiss2();
                if (callStartListener != null) {
                    callStartListener.onMeetStartFailed(201, s);
                }
            }
        });
    }

    /**
     * Starts the activity from the application context. Android requires FLAG_ACTIVITY_NEW_TASK
     * for a start from a non-Activity context. A null context does nothing.
     */
    private void startLiveMeet(Context context) {
        Log.d(tag, "LiveMeetActivity::startLiveMeet()");
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LiveMeetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d(tag, "LiveMeetActivity::startLiveMeet() start");
    }

    /**
     * Uses LiveMeetActivity's own factory with a null second argument, where startLiveMeet builds
     * a plain intent. The result reports whether a launch was attempted.
     */
    private boolean joinLiveMeet(Context context) {
        Log.d(tag, "LiveMeetActivity::joinLiveMeet()");
        if (null == context) {
            return false;
        }
        // Same requirement as startLiveMeet: the application context needs
        // FLAG_ACTIVITY_NEW_TASK. A null context returns false without launching.
        Intent intent = LiveMeetActivity.newIntent(context, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d(tag, "LiveMeetActivity::joinLiveMeet() end");
        return true;
    }

    /**
     * Create one group chat session.
     *
     * @param topic
     * @param uniqueIds
     * @param orgUniqueIds
     * @param listener
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void createChat(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIds, OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        // isActivity is true, so the binder screen opens after creation unless an open-chat event
        // listener is registered.
        createChatInternal(topic, uniqueIds, orgUniqueIds, true, listener);
    }

    /**
     * Create one individual chat session.
     *
     * @param uniqueId member's unique Id
     * @param orgId    member's org id
     * @param listener callback when chat session is created
     * @throws ApiException.InvalidAccountManagerException
     */
    @Override
    public void createIndividualChat(String uniqueId, String orgId, OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        // openAfterCreate is true, so onBinderCreated may navigate to the chat.
        createIndividualChatInternal(uniqueId, orgId, true, listener);
    }

    @Override
    public void createChatForFragment(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIds, final OnCreateChatForFragmentListener createListener) throws ApiException.InvalidAccountManagerException, ApiException.MissingChatListenerException {

        // Same 600 report and listener requirement as the individual fragment variant.
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.d(tag, "createChatForFragment() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (createListener != null) {
                createListener.onCreateChatForFragmentFailed(600, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        // Without the open-chat event listener the call throws before any binder is created.
        if (MXChatCustomizer.getOpenChatEventListener() == null) {
            Log.d(tag, "createChatForFragment, the OnCreateChatForFragmentListener callback isn't set before this API");
            throw new ApiException.MissingChatListenerException();
        }
        // isActivity is false, so no navigation happens. The success callback builds the fragment.
        createChatInternal(topic, uniqueIds, orgUniqueIds, false, new OnCreateChatListener() {
            @Override
            public void onCreateChatSuccess(String sessionId) {
                if (createListener != null) {
                    // The new binder is looked up through findBinder so that its view item can be
                    // wrapped into the fragment arguments.
                    final Userboard binder = findBinder(sessionId);
                    Bundle arguments = new Bundle();
                    UserBinderViewItem userBinderObject = new UserBinderViewItem();
                    userBinderObject.fromUserBinder(binder);
                    arguments.putParcelable("UserBinderVO", Parcels.wrap(userBinderObject));
                    Fragment fragment = createConversationFragment(MXAccountManager.getInstanceContext(), sessionId, 0, arguments);
                    createListener.onCreateChatForFragmentSuccess(sessionId, fragment);
                }
            }

            @Override
            public void onCreateChatFailed(int errorCode, String errorMsg) {
                if (createListener != null) {
                    // Creation failures are reported as 500 with the original message.
                    createListener.onCreateChatForFragmentFailed(500, errorMsg);
                }
            }
        });
    }

    @Override
    public boolean isHost() {
        // Answered by MeetManager for the current meeting.
        return MeetManager.getInstance().isHost();
    }

    @Override
    public String getSDKVersion() {
        return "4.0.23";
    }

    /**
     * Set chat session as read, clear unread count.
     *
     * @param sessionId the id of chat session.
     */
    @Override
    public void markAsRead(final String sessionId) {
        // An empty id or an unknown binder returns without doing anything and without an error.
        if (!TextUtils.isEmpty(sessionId)) {
            Userboard binder = findBinder(sessionId);
            if (binder == null) {
                return;
            }
            // Clears the badge asynchronously. Errors are only logged.
            binder.clearUnreadBadge(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void o) {

                }

                @Override
                public void onError(int i, String s) {
                    Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                }
            });
        }
    }

    /**
     * Terminate the meeting for all attendees.
     */
    @Override
    public void endMeet() {
        // No listener, so the outcome is not reported.
        endMeet(null);
    }

    /**
     * Terminate the meeting for all attendees.
     *
     * @param statusListener the status listener about state of ending the meeting
     */
    @Override
    public void endMeet(final StatusListener statusListener) {
        Log.i(tag, "End meet now.");
        if (MeetManager.isMeetInProgress()) {
            // The key is captured before leaveOrEndMeet, so the listener receives the id of the
            // meeting that was ended, whatever MeetManager holds afterwards.
            final String meetSessionKey = MeetManager.getInstance().getMeetId();
            MeetManager.getInstance().leaveOrEndMeet(true, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Posts flag 257, the id onMeetSelfEvent handles: it stops event listening,
                    // resets the auto flags and notifies the meeting listener.
                    EventBus.FlagEvent evt = new EventBus.FlagEvent(257);
                    EventBus.post(evt);
                    Log.i(tag, "End meet success");
                    if (statusListener != null) {
                        statusListener.onStatus(meetSessionKey);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    // Failures are logged and passed to onStatusCode with MeetManager's code and
                    // message.
                    Log.i(tag, "End meet failed errorCode:" + meetError.getCode() + "/errMsg:" + meetError.getMessage());
                    if (statusListener != null) {
                        statusListener.onStatusCode(meetError.getCode(), meetError.getMessage());
                    }
                }
            });
        } else {
            if (statusListener != null) {
                // With no meeting running, the listener receives 203.
                statusListener.onStatusCode(203, "No meet in progress!");
            }
        }
    }

    /**
     * Set tags for one chat session.
     *
     * @param sessionId the id of chat session.
     * @param tagsMap   the tags.
     */
    @Override
    public void setTags(final String sessionId, final Map<String, String> tagsMap) {
        // get binder firstly then set tags.
        final BinderController binderInteractor = new BoardManager();
        // The listener is attached before loadBinderById, so the tags are written only after the
        // binder has loaded. Load failures and tag errors are silently dropped.
        binderInteractor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean isReload) {
                // Uses the same BoardManager that loaded the binder, so the tags go to that
                // binder.
                binderInteractor.createTags(tagsMap, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            public void onBinderLoadError(int code, String message) {

            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeout) {
            }
        });

        // Starts the load. The listener above does the rest.
        binderInteractor.loadBinderById(sessionId, null);
    }

    /**
     * Create one meet fragment
     *
     * @return A fragment to show the meeting view while the meet started.
     */
    @Override
    public Fragment createMeetFragment() {
        // Returns a new fragment on each call. It is meant for the ...ForFragment start and join
        // variants, which skip the activity.
        return new LiveMeetFragment();
    }

    @Override
    public void joinVoip() {
        Log.i(tag, "Join VOIP.");
        // Audio is joined only when participant control is allowed. Otherwise only an error is
        // logged.
        if (FeatureChecks.isParticipantControlAllowed()) {
            MeetManager.getInstance().joinAudio(false, (MeetManager.AudioJoinCallback) null);
        } else {
            Log.e(tag, "No VOIP feature enabled.");
        }
    }

    @Override
    public void leaveVoip() {
        Log.i(tag, "Leave VOIP.");
        // Delegates to MeetManager with no check for a running meeting.
        MeetManager.getInstance().leaveAudio();
    }

    @Override
    public void enableVoiceInMeeting() {
        Log.i(tag, "Enable voice in meeting.");
        // Restores the voice settings kept by MeetManager. disableVoiceInMeeting below is its
        // counterpart.
        MeetManager.getInstance().restoreVoiceSettings();
    }

    @Override
    public void disableVoiceInMeeting() {
        Log.i(tag, "Disable voice in meeting.");
        // Delegates to MeetManager.
        MeetManager.getInstance().disableVoiceInMeeting();
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActivityLifecycleTracker.LifecycleListener: app state
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityChanged(Activity topActivity) {
        // A null top activity is ignored. Otherwise the current account manager stores it for
        // getContext and the progress dialogs.
        Log.i(tag, "onActivityChanged topActivity=" + topActivity);
        if (topActivity != null) {
            MXAccountManager mgr = MXAccountManager.currentInstance();
            if (mgr != null) {
                mgr.updateTopActivity(topActivity);
            }
        }
    }

    @Override
    public void onAppStateChanged(boolean isBackground) {
        Log.i(tag, "onAppStateChanged isBackground=" + isBackground);
        // When the app comes back to the foreground, the top activity is refreshed from the
        // tracker. Moving to the background changes nothing.
        if (!isBackground) {
            onActivityChanged(ActivityLifecycleTracker.getInstance().getCurrentActivity());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UserBinderApi.UserBinderListener: chat session changes
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onUserBindersCreated(List<Userboard> binders) {
        // Both the callback and the list must be non-null. Each new binder is reported, then a
        // ring is started for it if the app delegate is initialized and has a context. Without a
        // session callback no ring starts.
        if (groupChatSessionCallback != null && binders != null) {
            for (Userboard binder : binders) {
                groupChatSessionCallback.onGroupChatSessionCreated(toChatSession(binder));
                if (BinderAppDelegate.isInitialized() && BinderAppDelegate.getAppContext() != null) {
                    RingCallManager.getInstance().startRing(binder);
                }
            }
        }
    }

    @Override
    public void onUserBindersUpdated(List<Userboard> binders) {
        // Each updated binder is converted again in full and reported.
        if (groupChatSessionCallback != null && binders != null) {
            for (Userboard binder : binders) {
                groupChatSessionCallback.onGroupChatSessionUpdated(toChatSession(binder));
            }
        }
    }

    @Override
    public void onUserBindersDeleted(List<Userboard> binders) {
        // Deleted binders are converted like live ones, so the callback still receives ids and
        // titles.
        if (groupChatSessionCallback != null && binders != null) {
            for (Userboard binder : binders) {
                groupChatSessionCallback.onGroupChatSessionDeleted(toChatSession(binder));
            }
        }
    }

    /**
     * Copies a binder into the API's session type. A null binder gives an empty session, not null.
     */
    private MXGroupChatSession toChatSession(Userboard binder) {
        if (binder == null)
            return new MXGroupChatSession();

        MXGroupChatSession instance = new MXGroupChatSession();
        // sessionId
        String boardId = binder.getBoardId();
        // Exactly one id is set: the meeting session key for meeting binders that have one,
        // otherwise the board id.
        if (binder.isMeet() && binder.getMeetSessionKey() != null) {
            instance.setMeetId(binder.getMeetSessionKey());
        } else {
            instance.setBinderId(boardId);
        }
        // coverImagePath
        String coverImagePath = binder.getCoverPath();
        // The cover falls back in order: the binder's own cover, then the feature-flag cover, then
        // the cached default file written by getDefaultCoverPath.
        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = FeatureFlags.getInstance().getCoverPath();
        }
        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = getDefaultCoverPath();
        }
        instance.setCoverImagePath(coverImagePath);

        String name = BinderUiUtils.getUserBinderTitle(binder);

        BinderService serviceImpl = MyProfileInteractorImpl.getInstance();
        Contact owner = serviceImpl.getOwner();

        // A missing inner binder is replaced by an empty one, so the owner, last-feed and member
        // reads below need no null checks.
        InnerBinder innerBinder = binder.getInnerBinder() == null ? new InnerBinder() : binder.getInnerBinder();
        // name
        if (TextUtils.isEmpty(name) && binder.isMeet()) {
            // An untitled meeting is named after the signed-in owner: first name, else last name,
            // else display name, put into the _Meet string.
            String meetTopic = owner.getFirstName();
            if (TextUtils.isEmpty(meetTopic))
                meetTopic = owner.getLastName();
            if (TextUtils.isEmpty(meetTopic))
                meetTopic = owner.getDisplayName();
            name = BinderAppDelegate.getFormattedString(R.string._Meet, meetTopic);
            instance.setTopic(name);
        } else {
            instance.setTopic(name);
        }

        // isOwner
        instance.setOwner(binder.isOwner());
        // isMeet
        instance.setSessionType(binder.isMeet() ? 1 : 0);
        // meetHostName
        if (binder.isMeet()) {
            // The host name comes from the inner binder's owner. If there is no owner, it is an
            // empty string.
            BinderMember member = innerBinder.getOwner();
            String memberName = "";
            if (member != null)
                memberName = NameUtils.getMemberDisplayName(member);
            instance.setMeetHostName(memberName);
        }
        Feed feedObject = innerBinder.getLastFeed();
        if (feedObject != null) {
            int type = feedObject.getType();
            String fullName = FeedTextUtils.getFeedSummaryName(feedObject);
            // Type 102 puts a colon after the name, and every other type a space. For example,
            // "Ann" becomes "Ann: " or "Ann ".
            if (type == 102) {
                fullName = String.format("%s: ", fullName);
            } else {
                fullName = String.format("%s ", fullName);
            }

            // The summary is the prefix plus a part that depends on the type.
            StringBuffer contentBuffer = new StringBuffer();
            contentBuffer.append(fullName);

            if (type == 102) {
                // Appends the comment text for type 102. If there is no comment, the content is
                // null.
                ChatMessage mfContent = feedObject.getComment();
                if (mfContent != null) {
                    String message = mfContent.getText();
                    contentBuffer.append(message);
                    instance.setLastFeedContent(contentBuffer.toString());
                } else {
                    instance.setLastFeedContent(null);
                }
            } else if (type == 260) {
                // Types 260 and 230 use fixed branded strings after the name.
                contentBuffer.append(BinderAppDelegate.getBrandedString(R.string.commented_on_a_page_));
                instance.setLastFeedContent(contentBuffer.toString());
            } else if (type == 230) {
                contentBuffer.append(BinderAppDelegate.getBrandedString(R.string.annotated_a_page_));
                instance.setLastFeedContent(contentBuffer.toString());
            } else {
                // Any other type is described from the binder itself, not from the feed.
                contentBuffer.append(FeedTextUtils.getBoardActionDescription(binder));
                instance.setLastFeedContent(contentBuffer.toString());
            }
            // The timestamp comes from the last feed, or from the binder's update time when there
            // is no feed.
            instance.setLastFeedTimeStamp(feedObject.getTimestamp());
        } else {
            instance.setLastFeedContent(null);
            instance.setLastFeedTimeStamp(binder.getUpdatedTime());
        }
        // A timestamp of 0 falls back to the creation time.
        if (instance.getLastFeedTimeStamp() == 0) {
            instance.setLastFeedTimeStamp(binder.getCreatedTime());
        }
        instance.setUnreadCount(binder.getFeedUnreadCount());
        // Null entries and the current user are skipped, and at most four other members are kept.
        // For example, one self plus six others gives the first four others. members stays null if
        // there are none, and null is what gets set.
        List<BinderMember> boardMemebers = innerBinder.getMembers();
        if (boardMemebers != null) {
            List<MXGroupChatMember> members = null;
            int memberCount = 0;
            for (BinderMember user : boardMemebers) {
                if (user == null) {
                    continue;
                }
                if (user.isMyself()) {
                    continue;
                }

                String path = user.getPicture();
                if (members == null) {
                    members = new ArrayList<MXGroupChatMember>(4);
                }
                MXGroupChatMember member = new MXGroupChatMember();
                member.setUniqueId(user.getUniqueId());
                member.setFirstName(user.getFirstName());
                member.setLastName(user.getLastName());
                member.setAvatarPath(path);
                member.setStatus(user.getMemberStatus());
                member.setOrgId(user.getOrgId());
                members.add(member);

                // Pre-increment: the loop stops right after the fourth member is added.
                if (++memberCount >= 4) {
                    break;
                }
            }
            instance.setMembers(members);
        }

        // Tags are set only when there is at least one. With duplicate keys, the later value wins
        // in the map.
        ArrayList<KeyValue> allBoardTags = (ArrayList<KeyValue>) binder.getTags();
        if (allBoardTags.size() > 0) {
            HashMap<String, String> tagsMap = new HashMap<String, String>();
            for (KeyValue keyValue : allBoardTags) {
                tagsMap.put(keyValue.getKey(), keyValue.getValue());
            }
            instance.setBoardTags(tagsMap);
        }

        // Category info is set in every case. Its fields keep their defaults when the binder has
        // no category.
        MXGroupChatSession.SessionCategoryInfo categoryInfo = new MXGroupChatSession.SessionCategoryInfo();
        Category2 category = binder.getCategory();
        if (category != null) {
            categoryInfo.setIsDefault(category.isDefaultCategory());
            categoryInfo.setName(category.getName());
            categoryInfo.setId(category.getSequence());
        }
        instance.setCategoryInfo(categoryInfo);
        // Muted reflects whether notifications are off for the binder.
        instance.setMuted(binder.isNotificationOff());
        return instance;
    }

    /**
     * An empty id returns null before any lookup.
     */
    private Userboard findBinder(final String binderID) {
        if (TextUtils.isEmpty(binderID)) {
            return null;
        }

        // The list is read right after retrieveBinders returns, so only binders delivered
        // before the call returned are searched. An error leaves the list empty, and the lookup
        // then returns null.
        final List<Userboard> binders = new ArrayList<>();
        if (userBindersInteractor != null) {
            userBindersInteractor.retrieveBinders(true, new AsyncCallbacks.Callback<Collection<Userboard>>() {
                @Override
                public void onCompleted(Collection<Userboard> response) {
                    binders.addAll(response);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                }
            });
        }

        if (binders != null && binders.size() > 0) {
            for (Userboard binder : binders) {
                // Matches by suffix, and the first match in list order wins. For example, the id
                // "abc" also matches the board "xyzabc".
                if (binder.getBoardId().endsWith(binderID)) {
                    return binder;
                }
            }
        }

        return null;
    }

    /**
     * Throws if the account manager is not initialized. If the account is not linked, it links
     * first and retries itself. If linked, failures are reported as 50101 (empty id), 50104, 50103
     * or 50102 (binder not found, chosen by sync state) or 50105 (meeting binder). Otherwise it
     * reports success, navigating first in activity mode.
     */
    private void openChatInternal(final String binderID, final int jumpTab, final Bundle extraInfo, final boolean isForFragment, final OnOpenChatListener listener) throws ApiException.InvalidAccountManagerException {
        Log.i(tag, "openChat(), binderID=" + binderID);
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.i(tag, "openChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new ApiException.InvalidAccountManagerException();
        }
        // Stored in the shared field, so a later open call replaces the listener of an earlier one
        // that has not finished.
        openChatListener = listener;

        MXAccountManager acctMgr = getAccountManager();
        if (acctMgr.isLinked()) {
            // Recorded before the id is checked, so even an empty or unknown id becomes the
            // current binder id.
            currentBinderId = binderID;

            Log.i(tag, "openChat() with boardId and callback");

            if (TextUtils.isEmpty(binderID)) {
                Log.e(tag, "openChat(), binder id is empty");

                if (openChatListener != null) {
                    openChatListener.onOpenChatFailed(50101, "binder_id is null!");
                }
            } else {
                final Userboard binder = findBinder(binderID);
                if (binder == null) {
                    Log.i(tag, "openChat(), binder not loaded");
                    if (openChatListener != null) {
                        // The sync state is checked in this order to explain a miss: not logged
                        // in, then offline, otherwise the binder simply was not found.
                        if (isNotLoggedIn()) {
                            openChatListener.onOpenChatFailed(50104, "User is NOT login!");
                        } else if (isOffline()) {
                            openChatListener.onOpenChatFailed(50103, "User is offline!");
                        } else {
                            openChatListener.onOpenChatFailed(50102, "Binder with binder_id is not found!");
                        }
                    }
                    return;
                }
                // Meeting binders cannot be opened as chats.
                if (binder.isMeet()) {
                    //Not support this binder.
                    if (openChatListener != null) {
                        openChatListener.onOpenChatFailed(50105, "Binder is a meet!");
                    }
                } else {
                    if (!isForFragment) {
                        UserBinderViewItem userBinderObject = new UserBinderViewItem();
                        userBinderObject.fromUserBinder(binder);

                        Bundle bundle = new Bundle();
                        // In activity mode the binder screen opens on the requested tab with an
                        // empty bundle.
                        Navigator.navigateToBinderTab(BinderAppDelegate.getAppContext(), userBinderObject, jumpTab, bundle);
                    }
                    if (openChatListener != null) {
                        openChatListener.onOpenChatSuccess();
                    }
                }
            }
        } else {
            acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean success) {
                    if (success) {
                        try {
                            // Retries with the same arguments after linking. An exception in the
                            // retry is printed, not reported.
                            openChatInternal(binderID, jumpTab, extraInfo, isForFragment, listener);
                        } catch (ApiException.InvalidAccountManagerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (listener != null) {
                            // A failed link is reported as 105 to the original listener.
                            listener.onOpenChatFailed(105, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Throws when there is no current account manager, so callers never get null back.
     */
    private MXAccountManager getAccountManager() throws ApiException.InvalidAccountManagerException {
        MXAccountManager mgr = MXAccountManager.currentInstance();
        if (mgr == null) {
            throw new ApiException.InvalidAccountManagerException();
        }

        return mgr;
    }

    /**
     * These three helpers compare the sync state with ONLINE, OFFLINE and NONE. For any other
     * state, all three return false.
     */
    private boolean isOnline() {
        BelrazoSdk.SyncState state = SdkProvider.getInstance().getSyncState();
        return state == BelrazoSdk.SyncState.ONLINE;
    }

    private boolean isOffline() {
        BelrazoSdk.SyncState state = SdkProvider.getInstance().getSyncState();
        return state == BelrazoSdk.SyncState.OFFLINE;
    }

    private boolean isNotLoggedIn() {
        BelrazoSdk.SyncState state = SdkProvider.getInstance().getSyncState();
        return state == BelrazoSdk.SyncState.NONE;
    }

    /**
     * Null binders and meeting binders are ignored. Otherwise the binder id is recorded and the
     * progress dialog is dismissed.
     */
    private void onBinderCreated(final Userboard binder) {
        if (binder == null || binder.isMeet()) {
            return;
        }

        currentBinderId = binder.getBoardId();
        Log.i(tag, String.format("onBoardCreatedSuccess(), binder id: %s", currentBinderId));
        ProgressHelper.dismiss2();

        // Only open the page when client doesn't use listener
        if (MXChatCustomizer.getOpenChatEventListener() == null) {
            UserBinderViewItem mfBinderObject = new UserBinderViewItem();
            mfBinderObject.fromUserBinder(binder);

            Bundle bundle = new Bundle();
            Navigator.navigateToBinderWithExtras(BinderAppDelegate.getAppContext(), mfBinderObject, bundle);
        }
    }

    /**
     * A null listener keeps the earlier inviteListener, and the results below go to that field.
     * Individual binders are rejected first, and all other checks wait for the capability fetch.
     */
    private void inviteMembers(final String binderID, final Map<String, List<String>> orgUniqueIds, final List<String> uniqueIds, final OnInviteListener listener) {
        Log.i(tag, "inviteMembers(), binderID: " + binderID + ", uniqueIds = " + uniqueIds + ", listener = " + listener);
        if (listener != null) {
            inviteListener = listener;
        }

        // Don't allow to invite member to individual binder.
        if (rejectIndividualInvite(binderID, listener)) {
            return;
        }

        // check use capabilities before start
        UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void capsVO) {
                ProgressHelper.dismiss2();
                //if user is the owner of binder, then need to check if it exceeded max user limit.
                final Userboard binder = findBinder(binderID);
                if (binder != null && binder.isOwner()) {
                    int userCount = 0;
                    if (uniqueIds != null) {
                        userCount += uniqueIds.size();
                    }

                    if (orgUniqueIds != null) {
                        for (String orgId : orgUniqueIds.keySet()) {
                            List<String> uniqueIds = orgUniqueIds.get(orgId);
                            userCount += uniqueIds.size();
                        }
                    }

                    long userMaxCount = UsageLimits.getBoardUsersMax();
                    // One seat is kept for the owner. With a board maximum of 5, inviting 4 passes
                    // and inviting 5 fails (4 < 5). A maximum of 0 or less turns the check off.
                    if (userMaxCount > 0 && userMaxCount - 1 < userCount) {
                        // Only one is told: the exceeded callback if it is set, otherwise the
                        // invite listener.
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onBoardUsersExceeded();
                        } else if (inviteListener != null) {
                            inviteListener.onInviteFailed(50201, "Exceeded max user limit!");
                        }
                        return;
                    }
                }

                if (userBindersInteractor != null) {
                    InviteesVO invitees = new InviteesVO();
                    invitees.setUniqueIds(uniqueIds);
                    invitees.setOrgIds(orgUniqueIds);
                    // The binder found above is passed with the other arguments as given. The
                    // result goes to the shared inviteListener.
                    userBindersInteractor.inviteMembers(binder, invitees, 200, null, false, true, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (inviteListener != null) {
                                inviteListener.onInviteSuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            if (inviteListener != null) {
                                // Interactor errors are reported as 502 with the original message.
                                inviteListener.onInviteFailed(502, message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                ProgressHelper.dismiss2();
                if (listener != null) {
                    // A capability error goes to the listener argument, not the shared field, as
                    // 502.
                    listener.onInviteFailed(502, s);
                }
            }
        });
        // The progress dialog is shown after the capability request starts. Both capability
        // callbacks dismiss it.
        if (MXAccountManager.getTopActivity() != null) {
            ProgressHelper.show(MXAccountManager.getTopActivity(), false);
        }
    }

    /**
     * Returns true, and reports 502 to the listener, when the id names an individual chat.
     */
    private boolean rejectIndividualInvite(String sessionId, OnInviteListener listener) {
        if (isIndividualChat(sessionId)) {
            Log.i(tag, "Invitation on individual binder is forbidden.");
            if (listener != null) {
                listener.onInviteFailed(502, "Invitation on individual binder is forbidden.");
            }
            return true;
        }
        return false;
    }

    private Fragment createConversationFragment(Context context, String binderId, int jumpTab, Bundle arguments) {
        if (context == null) {
            // Falls back to the application context when no context is given.
            context = BinderAppDelegate.getAppContext();
        }

        Fragment fragment = Fragment.instantiate(context, BinderConversationFragment.class.getName());
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Always sets the jump tab, replacing any "arg_jump_to_tab" value the caller put in the
        // arguments.
        arguments.putInt("arg_jump_to_tab", jumpTab);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Not initialized throws. Offline shows an alert and returns without calling the listener.
     * Linked runs the capability check, the limit check, creation and then the invites. Not linked
     * links the account first and retries through createChat.
     */
    private void createChatInternal(final String topic, final List<String> uniqueIds, final Map<String, List<String>> orgUniqueIds, final boolean isActivity, final OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e(tag, "createChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new ApiException.InvalidAccountManagerException();
        }

        // Anything other than ONLINE counts as offline here, including the NONE state.
        if (!isOnline()) {
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Can_t_create_a_new_binder_when_you_are_offline), null);
            return;
        }

        MXAccountManager acctMgr = getAccountManager();
        if (acctMgr == null) {
            throw new ApiException.InvalidAccountManagerException();
        }

        // Everything in this branch happens after the capability fetch completes.
        if (acctMgr.isLinked()) {
            // check use capabilities before start.
            UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void capsVO) {
                    Log.i(tag, "createChat(), account is linked");

                    String binderTitle = topic;
                    // check count of invitees to see if it xceeds the max user limits
                    {
                        int userCount = 0;
                        if (uniqueIds != null) {
                            userCount += uniqueIds.size();
                        }

                        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
                            Set<String> keySet = orgUniqueIds.keySet();
                            for (String key : keySet) {
                                List<String> ids = orgUniqueIds.get(key);
                                if (ids != null) {
                                    userCount += ids.size();
                                }
                            }
                        }

                        // check the limit at client-side.
                        long usersMax = UsageLimits.getBoardUsersMax();
                        // Same rule as inviteMembers: a maximum of 5 allows 4 invitees, and 0 or
                        // less turns the check off.
                        if (usersMax > 0 && usersMax - 1 < userCount) {
                            if (MeetUiSettings.getUserActionExceededCallback() != null) {
                                MeetUiSettings.getUserActionExceededCallback().onBoardUsersExceeded();
                            } else if (inviteListener != null) {
                                inviteListener.onInviteFailed(50201, "Exceeded max user limit!");
                            }
                            ProgressHelper.dismiss2();
                            return;
                        }
                    }

                    // A null or empty topic becomes an empty title.
                    if (TextUtils.isEmpty(topic)) {
                        binderTitle = "";
                    }

                    if (userBindersInteractor == null) {
                        Log.e(tag, "createChat(), mUserBindersInteractor is null");
                        ProgressHelper.dismiss2();
                        return;
                    }

                    // Stored in the shared field before creation. The success path reads the
                    // field, and the failure path clears it.
                    BelrazoChatSDKImpl.this.createChatListener = listener;
                    userBindersInteractor.createBinder(binderTitle, new AsyncCallbacks.Callback<Userboard>() {
                        @Override
                        public void onCompleted(Userboard binder) {
                            ProgressHelper.dismiss2();

                            // Activity-mode creation may open the new binder, as decided in
                            // onBinderCreated.
                            if (isActivity) {
                                onBinderCreated(binder);
                            }

                            if (createChatListener != null) {
                                // Success is reported before the invitations are sent. Invitation
                                // errors are only logged.
                                createChatListener.onCreateChatSuccess(binder.getBoardId());
                            }

                            // Invitations are sent when either list is present, even if it is
                            // empty.
                            if (userBindersInteractor != null && (uniqueIds != null || orgUniqueIds != null)) {
                                InviteesVO invitees = new InviteesVO();
                                invitees.setUniqueIds(uniqueIds);
                                invitees.setOrgIds(orgUniqueIds);
                                userBindersInteractor.inviteMembers(binder, invitees, 200, null, true, true, new AsyncCallbacks.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void aVoid) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            ProgressHelper.dismiss2();
                            // Clears the stored listener, then reports the failure with 500 to the
                            // listener argument.
                            createChatListener = null;
                            if (listener != null) {
                                listener.onCreateChatFailed(500, message);
                            }
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    ProgressHelper.dismiss2();
                    if (listener != null) {
                        listener.onCreateChatFailed(500, s);
                    }
                }
            });
            // Shown after the capability request starts. The callbacks dismiss it.
            if (MXAccountManager.getTopActivity() != null) {
                ProgressHelper.show(MXAccountManager.getTopActivity(), false);
            }
        } else {
            acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean success) {
                    if (success) {
                        try {
                            // The retry uses the public createChat, which passes isActivity true.
                            createChat(topic, uniqueIds, orgUniqueIds, listener);
                        } catch (ApiException.InvalidAccountManagerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (listener != null) {
                            listener.onCreateChatFailed(500, "login failed");
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds an invitee set of the callee and the current user, and asks for existing
     * conversations with that set. The first one found is reused; otherwise a new binder is
     * created with the set. Unlinked accounts are linked first.
     */
    private void createIndividualChatInternal(final String calleeUniqueId, final String orgId, final boolean openAfterCreate, final OnCreateChatListener listener) throws ApiException.InvalidAccountManagerException {
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.i(tag, "startIndividualChat() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            throw new ApiException.InvalidAccountManagerException();
        }

        if (!isOnline()) {
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Can_t_create_a_new_binder_when_you_are_offline), null);
            return;
        }

        MXAccountManager acctMgr = getAccountManager();
        if (acctMgr == null) {
            throw new ApiException.InvalidAccountManagerException();
        }

        if (acctMgr.isLinked()) {
            // The shared field is set before the id is checked, so the empty-id error goes to the
            // listener argument.
            createChatListener = listener;

            if (TextUtils.isEmpty(calleeUniqueId)) {
                Log.i(tag, "Empty calleeUniqueId.");
                if (listener != null) {
                    listener.onCreateChatFailed(500, "Empty calleeUniqueId");
                }
            } else if (userBindersInteractor != null) {
                final List<Userboard> conversations = new ArrayList<>();
                Map<String, List<String>> orgInviteeIds = new HashMap<>();
                List<String> myOrgUniqueIds = new ArrayList<String>();
                List<String> uniqueIdList = new ArrayList<String>();
                InviteesVO invitees = new InviteesVO();

                BinderService serviceImpl = MyProfileInteractorImpl.getInstance();
                String myUniqueId = serviceImpl.getOwner().getUniqueId();
                // The current user's org id is read from the service's getName.
                String myOrgId = serviceImpl.getName();
                // Grouping examples: callee org "o1" and own org "o1" give {o1: [callee, me]};
                // "o1" and "o2" give {o1: [callee], o2: [me]}; an empty org and "o2" give
                // uniqueIds [callee] plus {o2: [me]}; both empty give uniqueIds [callee, me].
                if (!TextUtils.isEmpty(orgId)) {
                    myOrgUniqueIds.add(calleeUniqueId);
                    orgInviteeIds.put(orgId, myOrgUniqueIds);
                } else {
                    uniqueIdList.add(calleeUniqueId);
                }

                if (!TextUtils.isEmpty(myOrgId)) {
                    // With the same org, the user is added to the callee's list, so one map entry
                    // holds both.
                    if (TextUtils.equals(orgId, myOrgId)) {
                        myOrgUniqueIds.add(myUniqueId);
                        orgInviteeIds.put(myOrgId, myOrgUniqueIds);
                    } else {
                        myOrgUniqueIds = new ArrayList<String>();
                        myOrgUniqueIds.add(myUniqueId);
                        orgInviteeIds.put(myOrgId, myOrgUniqueIds);
                    }
                } else {
                    uniqueIdList.add(myUniqueId);
                }

                // Only non-empty parts are set, so the invitees hold just the groupings in use.
                if (!orgInviteeIds.isEmpty()) {
                    invitees.setOrgIds(orgInviteeIds);
                }

                if (!uniqueIdList.isEmpty()) {
                    invitees.setUniqueIds(uniqueIdList);
                }

                userBindersInteractor.retrieveConversations(invitees, new AsyncCallbacks.Callback<List<Userboard>>() {
                    @Override
                    public void onCompleted(List<Userboard> binders) {
                        conversations.clear();
                        conversations.addAll(binders);
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(tag, "onError called with: errorCode = {}, message = {}", i, s);
                    }
                });
                // conversations is read as soon as retrieveConversations returns. An entry counts
                // only if the callback filled the list before that. If it did, the first binder is
                // reused and no new binder is created.
                if (conversations != null && !conversations.isEmpty()) {
                    Log.i(tag, "Existing individual chat found so return the old one, calleeUniqueId: " + calleeUniqueId);
                    // The first existing conversation is reused and no binder is created.
                    Userboard binder = conversations.get(0);
                    if (openAfterCreate) {
                        onBinderCreated(binder);
                    }
                    if (createChatListener != null) {
                        createChatListener.onCreateChatSuccess(binder.getBoardId());
                    }
                } else {
                    // The progress dialog is shown only on the creation path. Both creation
                    // callbacks dismiss it.
                    if (MXAccountManager.getTopActivity() != null) {
                        ProgressHelper.show(MXAccountManager.getTopActivity(), false);
                    }
                    // Creates the binder with the invitee set built above.
                    userBindersInteractor.createBinderLegacy(invitees, new AsyncCallbacks.Callback<Userboard>() {
                        @Override
                        public void onCompleted(Userboard binder) {
                            ProgressHelper.dismiss2();
                            if (openAfterCreate) {
                                onBinderCreated(binder);
                            }
                            if (createChatListener != null) {
                                createChatListener.onCreateChatSuccess(binder.getBoardId());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            if (createChatListener != null) {
                                // The detailed error is logged. The listener gets 500 with a fixed
                                // message.
                                createChatListener.onCreateChatFailed(500, "Create individual chat failed.");
                            }
                            ProgressHelper.dismiss2();
                        }
                    });
                }
            }
        } else {
                // After linking, the retry goes through the public createIndividualChat, which
                // passes openAfterCreate true.
                Log.i(tag, "User is not linked and try to link...");
                acctMgr.linkAccount(new MXAccountManager.MXAccountLinkListener() {
                    @Override
                    public void onLinkAccountDone(boolean success) {
                        if (success) {
                            try {
                                createIndividualChat(calleeUniqueId, orgId, listener);
                            } catch (ApiException.InvalidAccountManagerException e) {
                                Log.d(tag, "Can't create one on one chat.", e);
                            }
                        } else {
                            if (listener != null) {
                                Log.d(tag, "Can't create one on one chat because of login failed.");
                                listener.onCreateChatFailed(500, "login failed");
                            }
                        }
                    }
                });
        }
    }

    /**
     * Checks initialization (110), then a running meeting (203), then the session owner's
     * capability. After that it enforces the attendee limit and invites only if some list is
     * non-empty.
     */
    private void inviteParticipantsInternal(final List<String> emails, final List<String> uniqueIds, final Map<String, List<String>> orgUniqueIds, final String message, final OnInviteListener listener) {
        // check login
        Log.i(tag, "inviteParticipants(), emails: " + emails + ", uniqueIds = " + uniqueIds + ", message = " + message);
        if (!MXAccountManager.getInstance().isInitialized()) {
            Log.e(tag, "inviteParticipants() MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (listener != null) {
                listener.onInviteFailed(110, "MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            }
            return;
        }

        final MeetManager liveMeetManager = MeetManager.getInstance();
        if (liveMeetManager == null || !MeetManager.isMeetInProgress()) {
            if (listener != null) {
                listener.onInviteFailed(203, "No meet in progress");
            }
            return;
        }

        // check session owner capabilities before inviting
        final String sessionId = MeetManager.getInstance().getMeetId();
        // The capability is fetched for the current meeting's id.
        UserCapabilityManager.getInstance().fetchSessionOwnerCap2(sessionId, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                ProgressHelper.dismiss2();
                // The limit comes from the server. Zero or less turns the check off.
                long meetMaxUserCount = UsageLimits.getSessionUsersMaxFromServer();
                int inviteeCount = 0;

                if (emails != null) {
                    inviteeCount += emails.size();
                }
                if (uniqueIds != null) {
                    inviteeCount += uniqueIds.size();
                }
                if (orgUniqueIds != null) {
                    for (String orgId : orgUniqueIds.keySet()) {
                        List<String> uniqueIds = orgUniqueIds.get(orgId);
                        if (uniqueIds != null) {
                            inviteeCount += uniqueIds.size();
                        }
                    }
                }

                List<MeetMember> participants = liveMeetManager.getParticipants();
                // Roster participants who have already joined count towards the limit, on top of
                // the new invitees.
                for (MeetMember member : participants) {
                    if (member != null && member instanceof Roster) {
                        Roster roster = (Roster) member;
                        if (roster.getInviteResponse() == Roster.InviteResponse.JOINED)
                            inviteeCount++;
                    }
                }

                // check the limit at client-side.
                if (meetMaxUserCount > 0 && inviteeCount > meetMaxUserCount) {
                    // Only one is told: the exceeded callback if it is set, otherwise the listener
                    // with 502.
                    if (MeetUiSettings.getUserActionExceededCallback() != null) {
                        MeetUiSettings.getUserActionExceededCallback().onSessionUsersExceeded(meetMaxUserCount);
                    } else if (listener != null) {
                        listener.onInviteFailed(502, "inviteParticipants(), Number of meet members exceeded.");
                    }
                    Log.e(tag, "inviteParticipants(), Number of meet members exceeded.");
                    return;
                }

                // invite member now.
                if (MXAccountManager.getTopActivity() != null) {
                    ProgressHelper.show(MXAccountManager.getTopActivity(), false);
                }

                // Nothing is sent when every list is null or empty. The progress dialog is
                // dismissed and the listener is not called.
                if ((emails != null) && (!emails.isEmpty()) || (uniqueIds != null && !uniqueIds.isEmpty()) || (orgUniqueIds != null && !orgUniqueIds.isEmpty())) {
                    MeetManager.getInstance().inviteParticipants(emails, null, uniqueIds, null, orgUniqueIds, message, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (listener != null) {
                                listener.onInviteSuccess();
                            }
                            ProgressHelper.dismiss2();
                        }

                        @Override
                        public void onFailed(MeetError meetError) {
                            int errorCode = meetError.getCode();
                            Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            ProgressHelper.dismiss2();
                            // Attendee-limit codes are not passed to the listener. Other failures
                            // are reported as 502.
                            if (!UsageLimits.isAttendeeLimitCode(errorCode) && listener != null) {
                                listener.onInviteFailed(502, meetError.getMessage());
                            }
                        }
                    });
                } else {
                    ProgressHelper.dismiss2();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listener != null) {
                    // Capability failures are reported as 502 with the server message.
                    listener.onInviteFailed(502, message);
                }
            }
        });
    }

    /**
     * Unregisters from EventBus and clears inMeet only if a start or join set it, so repeated
     * calls do nothing.
     */
    private void stopMeetListening() {
        if (this.inMeet) {
            EventBus.unregister(BelrazoChatSDKImpl.this);
            this.inMeet = false;
        }
    }


    /**
     * Otto subscriber. It receives flag events while this instance is registered, which happens
     * between a successful start or join and the handling of flag 257.
     */
    @com.squareup.otto.Subscribe
    public void onMeetSelfEvent(EventBus.FlagEvent event) {
        int evt = event.getId();

        switch (evt) {
            // 257 is the id endMeet posts after the meeting ends. It stops listening and resets
            // the customizer's auto flags.
            case 257:
                stopMeetListening();
                MXChatCustomizer.getCustomizeUIConfig().resetAutoFlags();
                if (null != this.meetListener) {
                    this.meetListener.onStatus(getMeetId());
                }
                break;

            default:
                break;
        }

        return;
    }

    /**
     * Null or non-Roster members give an empty member. The status is the ordinal of the roster's
     * invite response.
     */
    private MXGroupMeetMember toMeetMember(final MeetMember member) {
        final MXGroupMeetMember ret = new MXGroupMeetMember();

        if (member != null && member instanceof Roster) {
            Roster roster = (Roster) member;
            ret.setUniqueId(roster.getUniqueId2());
            ret.setStatus(roster.getInviteResponse().ordinal());
            ret.setAvatarPath(roster.getPicture2x2());
            ret.setOrgId(roster.getGroupId());
        }

        return ret;
    }

    /**
     * The default cover is written once as a PNG file in the cache directory and reused
     * afterwards. The resource is decoded on every call, even when the file already exists.
     */
    private String getDefaultCoverPath() {
        Resources res = BinderAppDelegate.getAppContext().getResources();
        String coverPath = BinderAppDelegate.getAppContext().getCacheDir().getPath() + "/default_binder_cover.png";
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        File f = new File(coverPath);
        // An existing file is never rewritten. If opening the stream fails, the path is still
        // returned although no file is there.
        if (!f.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // PNG is lossless, so the quality value has no effect on the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                Log.e(tag, "Error when compress bitmap.");
            } finally {
                if (out != null) {
                    try {
                        // Errors while closing are ignored. The path is returned either way.
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return coverPath;
    }
}
