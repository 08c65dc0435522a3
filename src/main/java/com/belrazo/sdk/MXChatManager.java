package com.belrazo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.callback.ApiException;
import com.belrazo.binder.callback.StatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chat Manager provides feature to manage Binder Chat.
 */
public abstract class MXChatManager {
    /**
     * Used to specify the tab to select when opening a chat.
     */
    public static final int TAB_CHAT = 0;
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_MEET = 3;

    /**
     * The listener interface for receiving "OnInvite" events.
     */
    public interface OnInviteListener {
        public void onInviteSuccess();
        public void onInviteFailed(int resultCode, String errMsg);
    }

    /**
     * The listener interface for receiving "OnGetChatMember" events.
     */
    public interface OnGetChatMembersListener {
        public void onGetChatMembersDone(ArrayList<MXGroupChatMember> members);
        public void onGetChatMembersFailed(int resultCode, String errMsg);
    }

    public interface OnGetMeetMembersListener {
        public void onGetMeetMembersDone(ArrayList<MXGroupMeetMember> meetMembers);
        public void onGetMeetMembersFailed(int resultCode, String errMsg);
    }

    /**
     * Holds the single shared manager. getInstance fills it with a BelrazoChatSDKImpl on first use.
     * Being protected, it can also be assigned from this package or from subclasses.
     */
    protected static volatile MXChatManager instance = null;

    protected abstract void ensureInitialized();

    /**
     * Returns the shared manager and creates it on the first call. Every call, not only the first,
     * runs ensureInitialized before returning.
     */
    public static MXChatManager getInstance() {
        if(instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance. The lock is the implementation class object, so other code
            // synchronizing on that class contends with this.
            synchronized (BelrazoChatSDKImpl.class) {
                if(instance == null) {
                    instance = new BelrazoChatSDKImpl();
                }
            }
        }
        instance.ensureInitialized();
        return instance;
    }

    public abstract Context getContext();

    /**
     * Gets total number of unread messages
     * @return number of total unread messages
     */
    public abstract int getTotalNumberOfUnreadMessages();

    /**
     * Register a notification when receiving a push notification
     * @deprecated
     */
    @Deprecated
    public abstract void setRemoteNotificationType(PushNotificationType type);

    /**
     * Register a notification when receiving a push notification
     * @deprecated
     */
    @Deprecated
    public abstract void setRemoteNotificationType(PushNotificationType type, String msg);

    /**
     * Returns the current version of the SDK.
     */
    public abstract String getSDKVersion();

    /**
     * Sets the domain of binder email
     * @param domain the binder email domain
     */
    public abstract void setBinderEmailHost(String domain);

    /**
     * Creates a new chat session with specified members.
     * @param createChatListener the listener for this operation
     */
    public abstract void createChat(String sessionName, List<String> uniqueIds,
                                    OnCreateChatListener createChatListener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * Same as the list-only overload, with further members grouped by organization in
     * orgUniqueIds.
     */
    public abstract void createChat(String sessionName, List<String> uniqueIds,
                                    Map<String, List<String>> orgUniqueIds,
                                    OnCreateChatListener createChatListener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * The ForFragment variants return the chat as a Fragment through the listener, and the caller
     * hosts it. Unlike createChat, they also declare MissingChatListenerException.
     */
    public abstract void createChatForFragment(String sessionName, OnCreateChatForFragmentListener listener)
            throws ApiException.MissingChatListenerException, ApiException.InvalidAccountManagerException;

    public abstract void createChatForFragment(String sessionName, List<String> uniqueIds,
                                               Map<String, List<String>> orgUniqueIds,
                                               OnCreateChatForFragmentListener listener)
            throws ApiException.MissingChatListenerException, ApiException.InvalidAccountManagerException;

    /**
     * The result arrives in onCreateChatForFragmentSuccess, carrying both the binder id and the
     * fragment.
     */
    public abstract void createIndividualChatForFragment(String uniqueId, OnCreateChatForFragmentListener listener)
            throws ApiException.MissingChatListenerException, ApiException.InvalidAccountManagerException;

    public abstract void createIndividualChatForFragment(String uniqueId, String orgId, OnCreateChatForFragmentListener listener)
            throws ApiException.MissingChatListenerException, ApiException.InvalidAccountManagerException;

    /**
     * Creates a chat session between the current user and the specified user.
     * @param uniqueId a unique identifier for the user
     * @param createChatListener the listener for handling result of this operation
     */
    public abstract void createIndividualChat(String uniqueId,
                                              OnCreateChatListener createChatListener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * Same as createIndividualChat(String, OnCreateChatListener), with orgId given alongside
     * uniqueId.
     */
    public abstract void createIndividualChat(String uniqueId, String orgId, OnCreateChatListener createChatListener)
            throws ApiException.InvalidAccountManagerException;

    public abstract boolean isIndividualChat(String chatSessionId);

    /**
     * Opens a Chat
     * @param binderId the unique identifier for binder which associated with this group chat
     * @param openedChatListener the listener to handle result of this operation
     */
    public abstract void openChat(String binderId,
                                  OnOpenChatListener openedChatListener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * The opened chat comes back as a Fragment in onOpenChatForFragmentSuccess, together with its
     * binder id.
     */
    public abstract void openChatForFragment(String binderId, Bundle arguments, OnOpenChatForFragmentListener listener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * Opens a Chat
     * @param binderId the unique identifier for binder which associated with this group chat
     * @param tab     Specify which tab to select
     * @param openedChatListener the listener to handle result of this operation
     */
    public abstract void openChat(String binderId, int tab,
                                  OnOpenChatListener openedChatListener)
            throws ApiException.InvalidAccountManagerException;

    /**
     * tab takes one of the TAB_ constants, as in openChat(String, int, OnOpenChatListener).
     */
    public abstract void openChatForFragment(String binderId, int tab, Bundle arguments, OnOpenChatForFragmentListener listener)
            throws ApiException.InvalidAccountManagerException;

    public abstract void setOnInviteListener(OnInviteListener listener);

    /**
     * Deletes a chat session.  If the current user is the owner
     * of the chat, the session will be terminated.
     * Otherwise, the user will be exiting the session.
     * @return 0 if the process works, other value for error
     */
    public abstract int  deleteChat(String chatId);

    /**
     * Every startMeet and startMeetForFragment overload throws MeetIsInProgress, and
     * isAMeetingInProgress lets callers check before starting.
     */
    public abstract void startMeet(String chatId,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String chatId,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /**
     * Superseded by the overload that takes a Bundle of options in place of the two boolean flags.
     */
    @Deprecated
    public abstract void startMeet(String chatId,
                                   List<String> linkedAccounts,
                                   List<String> uniqueIds,
                                   boolean isAudioOnly,
                                   boolean autoRecordFlag,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /**
     * options holds values under the MEET_OPTIONS_ keys. orgIdToUserIds adds invitees grouped by
     * organization on top of linkedAccounts and uniqueIds.
     */
    public abstract void startMeet(String chatId,
                                   List<String> linkedAccounts,
                                   List<String> uniqueIds,
                                   Map<String, List<String>> orgIdToUserIds,
                                   Bundle options,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    @Deprecated
    public abstract void startMeetForFragment(String chatId,
                                              List<String> linkedAccounts,
                                              List<String> uniqueIds,
                                              boolean isAudioOnly,
                                              boolean autoRecordFlag,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String chatId,
                                              List<String> linkedAccounts,
                                              List<String> uniqueIds,
                                              Map<String, List<String>> orgIdToUserIds,
                                              Bundle options,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeet(String chatId,
                                   Map<String, List<String>> orgIdToUserIds,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String chatId,
                                              Map<String, List<String>> orgIdToUserIds,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /**
     * Deprecated like the other boolean-flag overloads. Use the orgIdToUserIds form without flags,
     * or the Bundle overload.
     */
    @Deprecated
    public abstract void startMeet(String chatId,
                                   Map<String, List<String>> orgIdToUserIds,
                                   boolean isAudioOnly,
                                   boolean autoRecordFlag,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    @Deprecated
    public abstract void startMeetForFragment(String chatId,
                                              Map<String, List<String>> orgIdToUserIds,
                                              boolean isAudioOnly,
                                              boolean autoRecordFlag,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    public abstract void startMeetForFragment(String chatId,
                                              List<String> linkedAccounts,
                                              List<String> uniqueIds,
                                              OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;


    public abstract void markAsRead(String chatId);

    /**
     * Keys for the options Bundle taken by startMeet and startMeetForFragment.
     */
    public static final String MEET_OPTIONS_AUTO_RECORDING = "local_meet_option_auto_meet_recording";
    public static final String MEET_OPTIONS_AUTO_START_DESKTOP_SHERING = "local_meet_option_auto_startDS";
    public static final String MEET_OPTIONS_AUTO_JOIN_AUDIO = "local_meet_option_auto_join_audio";

    /**
     * Unlike OnJoinMeetListener, failures here carry a result code and a message.
     */
    public interface OnStartMeetListener {
        public void onStartMeetFailed(int resultCode, String errMsg);
        public void onStartMeetDone(String meetId, String meetUrl);
    }

    /**
     * onJoinMeetFailed takes no arguments, so a failed join gives the caller no code or reason.
     */
    public interface OnJoinMeetListener {
        public void onJoinMeetDone(String meetId, String meetUrl);
        public void onJoinMeetFailed();
    }


    public abstract void startMeet(String chatId,
                                   List<String> linkedAccounts,
                                   List<String> uniqueIds,
                                   OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;

    /**
     * Joining declares only MeetIsInProgress, not the Unauthorized that starting a meet declares.
     */
    public abstract void joinMeet(final String meetId,
                                  final String meetUrl,
                                  final OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress;

    public abstract void joinMeetForFragment(final String meetId,
                                             final String meetUrl,
                                             final OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress;

    /**
     * Takes no listener and gives no result. The StatusListener overload below is the one that
     * reports the outcome.
     */
    public abstract void endMeet();

    public abstract void endMeet(StatusListener listener);

    public abstract boolean isAMeetingInProgress();

    public abstract boolean isHost();

    /**
     * Takes neither a meet id nor a listener, so the caller learns nothing of success or failure.
     */
    public abstract void inviteParticipants(
                       final List<String> acctIds,
                       final List<String> uniqueIds,
                       final String orgId);

    public abstract void inviteParticipants(final List<String> acctIds,
                                            final Map<String, List<String>> orgId2UserIds,
                                            final String meetId,
                                            final OnInviteListener listener);

    /**
     * Also has no listener. Only the overload taking OnInviteListener reports the outcome.
     */
    public abstract void inviteParticipants(
            final Map<String, List<String>> orgIdToUserIds,
            final String meetId);

    public abstract void inviteByUniqueIds(String binderId, List<String> uniqueIds,  OnInviteListener listener);
    public abstract void inviteByUniqueIdsWithOrgId(String binderId, Map<String, List<String>> orgUniqueIdMap,  OnInviteListener listener);

    public abstract void sendMsgAll(String msg);
    public abstract void replyMsgTo(String chatSessionId, String msg);
    public abstract void getChatMembers(String binderId, OnGetChatMembersListener listener);
    public abstract void setTags(String binderId, Map<String, String> tags);
    //  Meet Activity
    public abstract String getMeetId();
    public abstract String getMeetUrl();
    public abstract void getMeetMembers(OnGetMeetMembersListener listener);
    public abstract void importLocalFiles(List<String> filePaths);

    @Deprecated
    public abstract void unlink();

    public abstract Fragment createMeetFragment();

    public abstract boolean onBackPressed(Fragment fragment);

    public abstract void disableVoiceInMeeting();

    public abstract void enableVoiceInMeeting();

    public abstract void joinVoip();
    public abstract void leaveVoip();

    /*
     * The listener interface for receiving "onCreateChat" events.
     * The interface is implemented by the developer and set to the SDK as a callback.
     */
    public interface OnCreateChatListener {
        public void onCreateChatSuccess(String binderId);
        public void onCreateChatFailed(int resultCode, String errMsg);
    }

    public interface OnCreateChatForFragmentListener {
        public void onCreateChatForFragmentSuccess(String binderId, Fragment chatFragment);
        public void onCreateChatForFragmentFailed(int resultCode, String errMsg);
    }

    /*
     * The listener interface for receiving "onOpenChat" events.
     * The interface is implemented by the developer and set to the SDK as a callback.
     */
    public interface OnOpenChatListener {
        public void onOpenChatSuccess();
        public void onOpenChatFailed(int resultCode, String errMsg);
    }

    public interface OnOpenChatForFragmentListener {
        public void onOpenChatForFragmentSuccess(String binderId, Fragment chatFragment);
        public void onOpenChatForFragmentFailed(int resultCode, String errMsg);
    }

    /**
     * Used only by the deprecated setRemoteNotificationType overloads.
     */
    public enum PushNotificationType {
        LONG_CONNECTION, GCM
    }

    public abstract List<MXGroupChatSession> getGroupChatSessions();
    public abstract void setGroupChatSessionCallback(MXGroupChatSessionCallback callback);

}
