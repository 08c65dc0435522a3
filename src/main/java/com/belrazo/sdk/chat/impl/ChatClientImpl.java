package com.belrazo.sdk.chat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.CallLogApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TodoListService;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.calendar.MeetScheduleFragment;
import com.belrazo.binder.ui.call.ContactManager;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.contacts.PeopleListFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.binder.ui.search.global.GlobalSearchScreen;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.ChatClientCategoryEx;
import com.belrazo.sdk.chat.ChatClientMeetEx;
import com.belrazo.sdk.chat.ChatClientTodoEx;
import com.belrazo.sdk.chat.ChatClientUCCallEx;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatModelHelper;
import com.belrazo.sdk.chat.model.ChatSessionConfig;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.Command;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.impl.CallSessionImpl;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetModelHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;

public class ChatClientImpl extends MeetClientImpl implements CallLogApi.CallLogListener, ChatClient {
    /**
     * Matches every character that is not a digit, '*', '#' or '+', so replaceAll with an empty
     * string keeps only dialable characters; for example "+1 (555) 010-0199" becomes
     * "+15550100199" and "ext. 12#" becomes "12#".
     */
    public static final String PHONE_NUM_PATTERN = "[^0-9*#+]";
    private static final String logTag = ChatClientImpl.class.getSimpleName();

    /**
     * Declared volatile so that the unsynchronized first check in getInstance sees a fully
     * constructed client. cleanup() sets it back to null, and the next getInstance call then
     * builds a new client with empty maps and no listeners.
     */
    private volatile static ChatClientImpl instance = null;
    private ChatSessionConfig chatSessionConfig;
    /**
     * The binder listener registered in setChatEventListener reads this field each time an event
     * arrives, not the argument it was registered with, so replacing the listener here redirects
     * events from the existing registration.
     */
    private ChatEventListener chatEventListener;
    private ChatClientMeetEx.EventListener meetExListener;
    private ChatSession chatSession;
    private ActionListener<UserProfileData> userProfileChatActionListener;
    private ActionListener<UserProfileData> userProfileMeetActionListener;
    private ActionListener<Chat> userProfileSharedChatActionListener;
    private ActionListener<Void> inviteToChatActionListener;
    private ActionListener<Chat> openChatActionListener;
    private ActionListener<FeedData> openFeedActionListener;
    private String baseDomain;
    private List<Chat> cachedChats;
    /**
     * Owned by setMeetExListener: created on the first non-null listener, reused by later non-null
     * calls, and unsubscribed and set to null when the listener is cleared, so the next listener
     * gets a fresh interactor.
     */
    private MeetService userMeetsInteractor;

    // UCCall
    private CallLogApi userCallLogsInteractor;
    private ChatClientUCCallEx.CallEventListener callEventListener;
    /**
     * The single call session this client treats as live. A start, PBX or join path sets it once
     * its last step succeeds. It is dropped when its call reaches a finished state, when
     * ensureCallSessionNull finds its meet no longer in progress, or when the call event listener
     * is cleared.
     */
    private CallSessionImpl callSession;
    /**
     * The incoming call currently offered to the listener. While it is set, handleIncomingCall
     * ignores new calls. An update showing the same call canceled, declined, unanswered, ended or
     * failed clears it, and so does ensureCallSessionNull when it matches a stale session.
     */
    private Call incomingCall;
    // The pending async callbacks
    private SparseArray<AsyncCallbacks.Callback> pendingCallbacks = new SparseArray<>();
    // key:Call ID, value: Call of type 20
    private Map<String, Call> callsOfType20 = new HashMap<>();
    // key:Call ID, value: Call of type 10
    private Map<String, Call> callsOfType10 = new HashMap<>();
    /**
     * Holds hashCode values passed to cancelCall. Every stage of a call path tests its own
     * callback's hashCode here, and a hit stops the path and deletes the entry. Because the key is
     * a hash, two callbacks with equal hash codes share one flag.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    /**
     * Double-checked locking. The outer check avoids taking the lock once an instance exists. The
     * inner check stops two threads that both saw null from each creating a client.
     */
    public static ChatClientImpl getInstance() {
        if (instance == null) {
            synchronized (ChatClientImpl.class) {
                if (instance == null) {
                    instance = new ChatClientImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new list on every call from the inherited getUserBinders, skipping null entries and
     * binders that are meets, so only chats are returned; an empty binder list gives an empty
     * list.
     */
    @Override
    public List<Chat> getChats() {
        Log.i(logTag, "getChats() called");
        List<Chat> chats = new ArrayList<>();
        List<Userboard> binders = getUserBinders();
        for (Userboard binder : binders) {
            if (binder != null && !binder.isMeet()) {
                chats.add(DataMapper.mapUserBinderToChat(binder));
            }
        }
        Log.i(logTag, "getChats() returned: " + chats);
        return chats;
    }

    /**
     * Creates a binder with the given topic and maps the returned Userboard to a Chat. Errors
     * reach the caller with the interactor's own code and message.
     */
    @Override
    public void createGroupChat(String topic, final AsyncCallbacks.Callback<Chat> apiCallback) {
        Log.i(logTag, "createGroupChat() called with: topic = {}, apiCallback = {}", topic, apiCallback);
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.createBinder(topic, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                Chat chat = DataMapper.mapUserBinderToChat(userboard);
                Log.i(logTag, "createGroupChat: success with chat = {}", chat);
                apiCallback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "createGroupChat: onError() called with: errorCode = {}, message = {}", errorCode,
                        message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Finds or creates the one-to-one conversation between the owner and the given user. Invitees
     * are grouped by org. Orgs "A" and "A" give {A: [uniqueId, myUniqueId]}. Orgs "A" and "B" give
     * {A: [uniqueId], B: [myUniqueId]}. With no org on either side, both ids go into the plain
     * uniqueIds list. Only non-empty groupings are set on the InviteesVO.
     */
    @Override
    public void startIndividualChat(String uniqueId, String orgId, final AsyncCallbacks.Callback<Chat> apiCallback) {
        Log.i(logTag, "startIndividualChat() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId,
                orgId, apiCallback);
        BinderService binderServiceInteractor = MyProfileInteractorImpl.getInstance();
        final String myUniqueId = binderServiceInteractor.getOwner().getUniqueId();
        final String myOrgId = binderServiceInteractor.getName();
        final InviteesVO inviteesVO = new InviteesVO();
        Map<String, List<String>> orgUniqueIds = new HashMap<>();
        List<String> mapUniqueIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        // A peer without an org goes into the plain id list. Otherwise the peer's list object is
        // kept in mapUniqueIds so that the owner can be added to that same list when both orgs
        // match.
        if(!TextUtils.isEmpty(orgId)){
            mapUniqueIds.add(uniqueId);
            orgUniqueIds.put(orgId, mapUniqueIds);
        } else{
            uniqueIds.add(uniqueId);
        }
        if (!TextUtils.isEmpty(myOrgId)) {
            // This branch runs only when the owner has an org, so an empty orgId never matches
            // here. For example, orgId "" and own org "B" gives {B: [myUniqueId]} plus uniqueIds
            // [uniqueId].
            if(TextUtils.equals(orgId, myOrgId)){
                mapUniqueIds.add(myUniqueId);
                orgUniqueIds.put(myOrgId, mapUniqueIds);
            }
            else{
                List<String> myUniqueIds = new ArrayList<>();
                myUniqueIds.add(myUniqueId);
                orgUniqueIds.put(myOrgId, myUniqueIds);
            }
        } else {
            uniqueIds.add(myUniqueId);
        }
        if(!orgUniqueIds.isEmpty()){
            inviteesVO.setOrgIds(orgUniqueIds);
        }
        if(!uniqueIds.isEmpty()){
            inviteesVO.setUniqueIds(uniqueIds);
        }

        final UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();

        // The first conversation found with these invitees is reused. Only an empty result leads
        // to createBinderLegacy with the same InviteesVO.
        userBinderInteractor.retrieveConversations(inviteesVO, new AsyncCallbacks.Callback<List<Userboard>>() {
            @Override
            public void onCompleted(List<Userboard> binders) {
                if (!binders.isEmpty()) {
                    Userboard existBinder = binders.get(0);
                    Chat chat = DataMapper.mapUserBinderToChat(existBinder);
                    Log.i(logTag, "startIndividualChat: success with chat = {}", chat);
                    apiCallback.onCompleted(chat);
                } else {
                    InteractorFactory.getInstance().makeUserBindersInteractor().createBinderLegacy(inviteesVO,
                            new AsyncCallbacks.Callback<Userboard>() {
                        @Override
                        public void onCompleted(Userboard userboard) {
                            Chat chat = DataMapper.mapUserBinderToChat(userboard);
                            Log.i(logTag, "startIndividualChat: success with chat = {}", chat);
                            apiCallback.onCompleted(chat);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag,
                                    "startIndividualChat: onError() called with: errorCode = {}, message = {}",
                                    errorCode,
                                    message);
                            // A failed creation is reported with code 500 and a fixed message, not
                            // the interactor's values. A failed lookup, handled below, keeps the
                            // original code and message.
                            apiCallback.onError(500, "Create individual chat failed.");
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag,
                        "startIndividualChat: retrieveConversations onError() called with: errorCode = {}, message = {}",
                        errorCode,
                        message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Deletes the binder behind the chat. On success it returns the same Chat object the caller
     * passed in, because the delete call yields no value.
     */
    @Override
    public void deleteOrLeaveChat(final Chat chat, final AsyncCallbacks.Callback<Chat> apiCallback) {
        Log.i(logTag, "deleteOrLeaveChat() called with: chat = {}, apiCallback = {}", chat, apiCallback);
        Userboard userboard = ChatModelHelper.getUserBinderFromChat(chat);
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.deleteBinder(userboard, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "deleteOrLeaveChat: success");
                apiCallback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "deleteOrLeaveChat: onError() called with: errorCode = {}, message = {}", errorCode,
                        message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Builds the session and completes the callback before returning, with no network step. The
     * new session replaces the one returned by getChatSession.
     */
    @Override
    public void openChat(Chat chat, AsyncCallbacks.Callback<ChatSession> apiCallback) {
        Log.i(logTag, "openChat() called with: chat = {}, apiCallback = {}", chat, apiCallback);
        ChatSession session = new ChatSessionImpl(chat);
        setChatSession(session);
        Log.i(logTag, "openChat: success with chatSession = {}", session);
        apiCallback.onCompleted(session);
    }

    /**
     * A null or empty token is logged and ignored, so SdkProvider keeps whatever token it had
     * before.
     */
    @Override
    public void setNotificationDeviceToken(String token) {
        Log.i(logTag, "setNotificationDeviceToken() called with: token = {}", token);
        if (TextUtils.isEmpty(token)) {
            Log.e(logTag, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        SdkProvider.getInstance().updateDeviceToken(token);
    }

    @Override
    public boolean isBelrazoRemoteNotification(Intent intent) {
        Log.d(logTag, "isBelrazoRemoteNotification called.");
        return NotificationUtils.preProcessBelrazoNotification(intent);
    }

    @Override
    public String getNotificationMessageText(Context context, Intent intent) {
        Log.d(logTag, "getNotificationMessageText called.");
        return NotificationUtils.getMessageBody(context, intent);
    }

    /**
     * @param intent The notification data.
     * @return Whether the notification is a meet invite or not.
     */
    @Override
    public boolean isBelrazoMeetNotification(Intent intent) {
        Log.d(logTag, "isBelrazoMeetNotification called.");
        return NotificationUtils.isMeetInvitedMessage(intent);
    }

    /**
     * Reads the meet id from the "session_key" extra and queries the meet again, so the Meet
     * handed back is built from the queried Userboard and not from the notification payload. A
     * missing extra passes null to queryMeetByMeetId.
     */
    @Override
    public void fetchMeetFromMeetNotification(Intent intent, final AsyncCallbacks.Callback<Meet> apiCallback) {
        Log.d(logTag, "fetchMeetFromMeetNotification called.");
        final String meetId = intent.getStringExtra("session_key");
        queryMeetByMeetId(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                Log.d(logTag, "fetchMeetFromMeetNotification() fetch meet success.");
                Meet meet = DataMapper.mapUserBinderToMeet(userboard);
                apiCallback.onCompleted(meet);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Takes the chat id from the "board_id" extra and queries that binder before mapping it to a
     * Chat. Errors pass through unchanged.
     */
    @Override
    public void fetchChatFromChatNotification(Intent intent, final AsyncCallbacks.Callback<Chat> apiCallback) {
        Log.d(logTag, "fetchChatFromMeetNotification called.");
        String chatId = intent.getStringExtra("board_id");
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.queryBinder(chatId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                Log.d(logTag, "fetchChatFromMeetNotification fetch chat success.");
                Chat chat = DataMapper.mapUserBinderToChat(userboard);
                apiCallback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}",
                        errorCode,
                        message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void setChatSessionConfig(ChatSessionConfig chatSessionConfig) {
        Log.i(logTag, "setChatSessionConfig() called with: chatSessionConfig = {}", chatSessionConfig);
        this.chatSessionConfig = chatSessionConfig;
    }

    /**
     * Passes the current getBaseDomain value to the remote service, which is null until
     * setBaseDomain has run.
     */
    @Override
    public void useBuiltInPushNotification(String intentServiceClassName) {
        Log.i(logTag, "useBuiltInPushNotification() called with: intentServiceClassName = {}", intentServiceClassName);
        BinderAppDelegate.startRemoteService(BinderAppDelegate.getAppContext(), intentServiceClassName, getBaseDomain());
    }

    /**
     * The profile, invite, open-chat and open-feed action listeners are only stored by these
     * setters; the public getters expose them to other code in the SDK.
     */
    @Override
    public void setUserProfileChatActionListener(ActionListener<UserProfileData> actionListener) {
        Log.i(logTag, "setUserProfileChatActionListener() called with: actionListener = {}", actionListener);
        this.userProfileChatActionListener = actionListener;
    }

    public ActionListener<UserProfileData> getUserProfileChatActionListener() {
        return userProfileChatActionListener;
    }

    @Override
    public void setUserProfileMeetActionListener(ActionListener<UserProfileData> actionListener) {
        Log.i(logTag, "setUserProfileMeetActionListener() called with: actionListener = {}", actionListener);
        this.userProfileMeetActionListener = actionListener;
    }

    public ActionListener<UserProfileData> getUserProfileMeetActionListener() {
        return userProfileMeetActionListener;
    }

    @Override
    public void setUserProfileSharedChatActionListener(ActionListener<Chat> actionListener) {
        Log.i(logTag, "setUserProfileSharedChatActionListener() called with: actionListener = {}", actionListener);
        this.userProfileSharedChatActionListener = actionListener;
    }

    public ActionListener<Chat> getUserProfileSharedChatActionListener() {
        return userProfileSharedChatActionListener;
    }

    public ActionListener<Void> getInviteToChatActionListener() {
        return inviteToChatActionListener;
    }

    @Override
    public void setInviteToChatActionListener(ActionListener<Void> actionListener) {
        this.inviteToChatActionListener = actionListener;
    }

    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatActionListener;
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> actionListener) {
        this.openChatActionListener = actionListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> actionListener) {
        this.openFeedActionListener = actionListener;
    }

    /**
     * A non-null listener takes a chat snapshot, registers a binder listener and subscribes to
     * binders. Null refreshes the interactor and drops the snapshot. Each non-null call registers
     * one more listener on the same interactor.
     */
    @Override
    public void setChatEventListener(ChatEventListener chatEventListener) {
        Log.i(logTag, "setChatEventListener() called with: chatEventListener = {}", chatEventListener);
        this.chatEventListener = chatEventListener;
        if (chatEventListener != null) {
            // The inherited interactor is created on first use and then kept, so repeated calls
            // work on the same object.
            if (userBindersInteractor == null) {
                userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
            }
            // The snapshot is taken before the listener is added because onUserBindersUpdated
            // compares against it and onUserBindersCreated appends to it.
            cachedChats = getChats();
            userBindersInteractor.addListener(new UserBinderApi.UserBinderListener() {
                // Meet binders are announced one at a time through onMeetStarted. Chat binders are
                // batched into a single onChatCreated call and appended to the snapshot. A batch
                // holding only meets sends no chat event.
                @Override
                public void onUserBindersCreated(List<Userboard> binders) {
                    List<Chat> chats = new ArrayList<>();
                    for (Userboard binder : binders) {
                        if (binder.isMeet()) {
                            ChatClientImpl.this.chatEventListener.onMeetStarted(ChatClientImpl.this, DataMapper.mapUserBinderToMeet(binder));
                        } else {
                            chats.add(DataMapper.mapUserBinderToChat(binder));
                        }
                    }
                    if (chats.size() > 0) {
                        ChatClientImpl.this.chatEventListener.onChatCreated(ChatClientImpl.this, chats);
                    }
                    cachedChats.addAll(chats);
                }

                @Override
                public void onUserBindersUpdated(List<Userboard> binders) {
                    List<Chat> chats = new ArrayList<>();
                    for (Userboard binder : binders) {
                        if (binder.isMeet()) {
                            // ignore
                        } else {
                            chats.add(DataMapper.mapUserBinderToChat(binder));
                        }
                    }
                    if (chats.size() > 0) {
                        ChatClientImpl.this.chatEventListener.onChatUpdated(ChatClientImpl.this, chats);
                    }

                    // Check todos
                    List<Chat> todoUpdatedChats = new ArrayList<>();
                    // Matching uses Chat.equals through indexOf. For example, cached counts of
                    // total 5, open 3 and assigned-to-me 1, followed by an update with 5, 2 and 1,
                    // differ in the open count, so that chat is reported. Chats missing from the
                    // snapshot are not added by this loop.
                    for (Chat chat : chats) {
                        int idx = cachedChats.indexOf(chat);
                        if (idx > -1) {
                            Chat oldChat = cachedChats.get(idx);
                            if (chat.getTotalTodosCount() != oldChat.getTotalTodosCount() ||
                                    chat.getOpenTodosCount() != oldChat.getOpenTodosCount() ||
                                    chat.getAssignToMeTodosCount() != oldChat.getAssignToMeTodosCount()) {
                                todoUpdatedChats.add(chat);
                            }

                            // The snapshot entry is replaced even when the counts match, so the
                            // next update is compared with the latest state.
                            cachedChats.set(idx, chat);
                        }
                    }
                    if (!todoUpdatedChats.isEmpty()) {
                        ChatClientImpl.this.chatEventListener.onTodosUpdatedForChats(ChatClientImpl.this, todoUpdatedChats);
                    }
                }

                // Deleted meets go one by one to onMeetEnded. Deleted chats are batched into one
                // onChatDeleted call and removed from the snapshot using Chat.equals.
                @Override
                public void onUserBindersDeleted(List<Userboard> binders) {
                    List<Chat> chats = new ArrayList<>();
                    for (Userboard binder : binders) {
                        if (binder.isMeet()) {
                            ChatClientImpl.this.chatEventListener.onMeetEnded(ChatClientImpl.this, DataMapper.mapUserBinderToMeet(binder));
                        } else {
                            chats.add(DataMapper.mapUserBinderToChat(binder));
                        }
                    }
                    if (chats.size() > 0) {
                        ChatClientImpl.this.chatEventListener.onChatDeleted(ChatClientImpl.this, chats);
                        cachedChats.removeAll(chats);
                    }
                }
            });
            // The subscription starts after the listener is registered, so events produced by the
            // subscription find the listener in place.
            userBindersInteractor.subscribeBinders(false, null);
        } else {
            // With no listener, the interactor is refreshed but kept, and the snapshot is cleared.
            if (userBindersInteractor != null) {
                userBindersInteractor.refresh();
            }
            this.cachedChats = null;
        }
    }

    @Override
    public Fragment createGlobalSearchFragment() {
        Log.i(logTag, "createGlobalSearchFragment() called");
        Fragment fragment = GlobalSearchScreen.newInstance();
        Log.i(logTag, "createGlobalSearchFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * chat.getID() is read for logging before any other step, so the chat must be non-null. The
     * callback receives null on success.
     */
    @Override
    public void declineChat(Chat chat, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "declineChat() called with chat = {}. callback = {}", chat.getID(), apiCallback);
        UserBinderApi userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.declineBinder(ChatModelHelper.getUserBinderFromChat(chat), new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "declineChat() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "declineChat() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Same shape as declineChat: it maps the chat to its binder, accepts it, and completes with
     * null.
     */
    @Override
    public void acceptChat(Chat chat, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "acceptChat() called with chat = {}. callback = {}", chat.getID(), apiCallback);
        UserBinderApi userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.acceptBinder(ChatModelHelper.getUserBinderFromChat(chat), new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "acceptChat() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "acceptChat() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public Fragment createContactListFragment() {
        Log.i(logTag, "createContactListFragment() called");
        Fragment fragment = PeopleListFragment.newInstance();
        Log.i(logTag, "createContactListFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * Builds the same people list fragment as createContactListFragment, but passes the value 17
     * to its factory method.
     */
    @Override
    public Fragment createInviteFragment() {
        Log.i(logTag, "createInviteFragment() called");
        Fragment fragment = PeopleListFragment.newInstance(17);
        Log.i(logTag, "createInviteFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * Builds a new contacts interactor and loads every contact. It returns the first contact whose
     * unique id and group id both equal the arguments; TextUtils.equals lets a null orgId match
     * only a null group id. If nothing matches, the callback completes with null.
     */
    @Override
    public void getContactWithUniqueId(String uniqueId, final String orgId, final AsyncCallbacks.Callback<User> apiCallback) {
        Log.i(logTag, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId,
                orgId, apiCallback);
        final ContactService2 mContactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        mContactsInteractor.init(SdkProvider.getInstance(), null);

        mContactsInteractor.retrieveContacts(new AsyncCallbacks.Callback<Collection<ContactItem>>() {
            @Override
            public void onCompleted(Collection<ContactItem> contacts) {
                Log.i(logTag, "getContactWithUniqueId() subscribe contacts success with contact size = {}", contacts
                        .size());
                User user = null;
                for (ContactItem contact : contacts) {
                    if (contact != null && TextUtils.equals(uniqueId, contact.getUniqueId()) && TextUtils
                            .equals(orgId, contact.getGroupId())) {
                        user = new User(contact);
                        break;
                    }
                }
                // The interactor is released on the success path and on the error path, before the
                // caller's callback runs.
                mContactsInteractor.release();
                apiCallback.onCompleted(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                mContactsInteractor.release();
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Synchronous lookup in ContactManager. It returns null when the id is unknown and wraps a
     * found Contact in a new User.
     */
    public User getContactWithUserId(String uniqueId) {
        Contact contact = ContactManager.getInstance().findUserById(uniqueId);
        return contact != null ? new User(contact) : null;
    }

    public User getContactWithNumber(String number) {
        Contact contact = ContactManager.getInstance().findUserByPhone(number);
        return contact != null ? new User(contact) : null;
    }

    /**
     * True only when a contact is given and PhoneNumberUtils.compare judges its stored number
     * equal to the argument, which compares loosely across formatting such as spaces and dashes.
     */
    public boolean isMobileNumber(String number, Contact contact) {
        return contact != null && PhoneNumberUtils.compare(number, contact.getPhoneNumber());
    }

    /**
     * An empty id returns without any callback. A null callback is accepted, and a completed
     * lookup whose contact item is null calls nothing.
     */
    public void addContactWithUserId(String userId, final AsyncCallbacks.Callback<User> callback) {
        if (!StringUtils.isEmpty(userId)) {
            ContactManager.getInstance().getContact(userId, new AsyncCallbacks.Callback<ContactItem>() {
                @Override
                public void onCompleted(ContactItem contactItem) {
                    Log.i(logTag, "addContactWithUserId: completed");
                    if (callback != null && contactItem != null) {
                        callback.onCompleted(new User(contactItem));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "onError: errorCode={}, message={}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }

    }

    public ChatSessionConfig getChatSessionConfig() {
        return chatSessionConfig;
    }

    public ChatEventListener getChatEventListener() {
        return chatEventListener;
    }

    /**
     * Casts the stored session to ChatSessionImpl. setChatSession is called only from openChat,
     * which always stores a ChatSessionImpl.
     */
    public ChatSessionImpl getChatSession() {
        return (ChatSessionImpl) chatSession;
    }

    private void setChatSession(ChatSession chatSession) {
        this.chatSession = chatSession;
    }

    /**
     * Returns the list that the subscribeMeets callback fills, so what the caller sees depends on
     * when that callback runs relative to this return. On error the list stays empty.
     */
    @Override
    public List<Meet> getAllMeets() {
        Log.i(logTag, "getAllMeets() called");
        final List<Meet> meets = new ArrayList<>();
        MeetService subscribeMeetsInteractor =
                InteractorFactory.getInstance().makeUserMeetsInteractor();
        subscribeMeetsInteractor.subscribeMeets(new AsyncCallbacks.Callback<Collection<Userboard>>() {

            @Override
            public void onCompleted(Collection<Userboard> userBinders) {
                Log.i(logTag, "getAllMeets() subscribeMeets onCompleted");
                List<Userboard> userBinderList = new ArrayList<Userboard>(userBinders);
                for (Userboard userBinder : userBinderList) {
                    Meet meet = DataMapper.mapUserBinderToMeet(userBinder);
                    meets.add(meet);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "getAllMeets() subscribeMeets onError() called with: errorCode = {}, " +
                        "message = {}", errorCode, errorMsg);
            }
        });
        return meets;
    }

    /**
     * Queries the meet again by id to get a current Userboard, then deletes it through a second
     * meets interactor. A failure at either step reaches the caller, and success completes with
     * null.
     */
    @Override
    public void deleteMeet(final Meet meet, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "deleteMeet() called");
        queryMeetByMeetId(meet.getID(), new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                MeetService deleteMeetsInteractor = InteractorFactory.getInstance().
                        makeUserMeetsInteractor();
                deleteMeetsInteractor.deleteMeet(userboard, new AsyncCallbacks.Callback<Userboard>() {

                    @Override
                    public void onCompleted(Userboard userboard) {
                        Log.i(logTag, "deleteMeet() onCompleted");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "deleteMeet() deleteMeet onError() called with: errorCode = {}, " +
                                "message = {}", errorCode, errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteMeet() queryMeet onError() called with: errorCode = {}, " +
                        "message = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * A non-null listener installs a meets listener and subscribes. All three events map every
     * Userboard to a Meet and forward the whole list. Null unsubscribes and drops the interactor.
     */
    @Override
    public void setMeetExListener(final ChatClientMeetEx.EventListener eventListener) {
        this.meetExListener = eventListener;
        if(eventListener != null) {
            if (userMeetsInteractor == null) {
                userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
            }
            userMeetsInteractor.setListener(new MeetService.MeetListener() {
                @Override
                public void onMeetsAdded(List<Userboard> userboards) {
                    List<Meet> meets = new ArrayList<>();
                    for (Userboard userboard : userboards) {
                        meets.add(DataMapper.mapUserBinderToMeet(userboard));
                    }
                    eventListener.onMeetsCreated(meets);
                }

                @Override
                public void onMeetsRemoved(List<Userboard> userboards) {
                    List<Meet> meets = new ArrayList<>();
                    for (Userboard userboard : userboards) {
                        meets.add(DataMapper.mapUserBinderToMeet(userboard));
                    }
                    eventListener.onMeetsDeleted(meets);
                }

                @Override
                public void onMeetsUpdated(List<Userboard> userboards) {
                    List<Meet> meets = new ArrayList<>();
                    for (Userboard userboard : userboards) {
                        meets.add(DataMapper.mapUserBinderToMeet(userboard));
                    }
                    eventListener.onMeetsUpdated(meets);
                }
            });
            // The cast selects the subscribeMeets overload that takes a callback, while passing
            // none, because events arrive through the listener set above.
            userMeetsInteractor.subscribeMeets((AsyncCallbacks.Callback<Collection<Userboard>>) null);
        }
        else{
            if(userMeetsInteractor != null) {
                userMeetsInteractor.unsubscribe();
                userMeetsInteractor = null;
            }
        }

    }

    /**
     * The fragment receives only the binder's object id and item id, wrapped with Parcels under
     * the "UserBinderVO" key.
     */
    @Override
    public Fragment createMeetInfoFragment(Meet meet) {
        Log.i(logTag, "createMeetInfoFragment() called");
        com.belrazo.binder.ui.calendar.MeetInfoFragment fragment =
                new com.belrazo.binder.ui.calendar.MeetInfoFragment();
        Userboard userBinder = MeetModelHelper.getUserBinderFromMeet(meet);
        UserBinderViewItem vo = new UserBinderViewItem(userBinder.getObjectId(), userBinder.getItemId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        fragment.setArguments(bundle);
        Log.i(logTag, "createMeetInfoFragment() returned: " + fragment);
        return fragment;
    }

    @Override
    public Fragment createScheduleMeetFragment() {
        Log.i(logTag, "createScheduleMeetFragment() called");
        Fragment fragment = MeetScheduleFragment.newInstance(0L);
        Log.i(logTag, "createScheduleMeetFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * Returns the list that the retrieveTodos callback fills; it stays empty on error.
     */
    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(logTag, "getAssignToMeTodos() called");
        final List<Todo> todos = new ArrayList<>();
        TodoListService todoListInteractor = InteractorFactory.getInstance().makeMyTodoListInteractor();
        todoListInteractor.init();
        // The binder cache is on only while retrieveTodos is running, so mapping inside the
        // callback uses it only if the callback runs before retrieveTodos returns.
        DataMapper.setIsEnableBinderCache(true);
        todoListInteractor.retrieveTodos(new AsyncCallbacks.Callback<List<Todo2>>() {
            @Override
            public void onCompleted(List<Todo2> binderTodos) {
                for (Todo2 binderTodo : binderTodos) {
                    Todo todo = DataMapper.mapBinderTodoToTodo(binderTodo);
                    todos.add(todo);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMsg);
            }
        });
        DataMapper.setIsEnableBinderCache(false);
        Log.i(logTag, "getAssignToMeTodos() returned: " + todos);
        return todos;
    }

    @Override
    public void flagTodo(Todo todo, final boolean isFlag, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "flagTodo() called with: todo = {}, isFlag = {}, apiCallback = {}", todo, isFlag, apiCallback);
        final BinderApi todoInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        Todo2 binderTodo = ChatModelHelper.getBinderTodoFromTodo(todo);
        todoInteractor.subscribeTodo(binderTodo, null);

        DataMapper.loadBinder(todo.getChat().getID(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                todoInteractor.markFlagged(isFlag, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "flagTodo: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "flagTodo: marFlagged onError() called with: " +
                                "errorCode = {}, message = {}", errorCode, errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "flagTodo: loadBinder onError() called with: " +
                        "errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void completeTodo(Todo todo, final boolean isCompleted, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "completeTodo() called with: todo = {}, isCompleted = {}, apiCallback = {}", todo,
                isCompleted, apiCallback);
        final BinderApi todoInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        Todo2 binderTodo = ChatModelHelper.getBinderTodoFromTodo(todo);
        todoInteractor.subscribeTodo(binderTodo, null);
        DataMapper.loadBinder(todo.getChat().getID(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                todoInteractor.markCompleted(isCompleted, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "completeTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "completeTodo: onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteTodo(Todo todo, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "deleteTodo() called with: todo = {}, apiCallback = {}", todo, apiCallback);
        final BinderApi todoInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        Todo2 binderTodo = ChatModelHelper.getBinderTodoFromTodo(todo);
        todoInteractor.subscribeTodo(binderTodo, null);
        DataMapper.loadBinder(todo.getChat().getID(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                todoInteractor.deleteTodo(new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "deleteTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "deleteTodo: onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public Fragment createTodoDetailFragment(Todo todo, ChatClientTodoEx.TodoDetailActionListener actionListener) {
        Log.i(logTag, "createTodoDetailFragment() called with: todo = {}, actionListener = {}", todo, actionListener);
        com.belrazo.binder.ui.todo.detail.TodoDetailFragment fragment =
                new com.belrazo.binder.ui.todo.detail.TodoDetailFragment();
        Bundle arguments = new Bundle();
        Todo2 binderTodo = ChatModelHelper.getBinderTodoFromTodo(todo);
        arguments.putString("binder_id", todo.getChat().getID());
        arguments.putString("todo_id", binderTodo.getItemId());
        arguments.putString("todo_object_id", binderTodo.getObjectId());
        fragment.setArguments(arguments);
        fragment.setActionListener(actionListener);
        Log.i(logTag, "createTodoDetailFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * A command sent without a callback stores nothing in pendingCallbacks, so any result for it
     * is dropped.
     */
    @Override
    public void sendCommand(Command<Void> cmd) {
        sendCommand(cmd, null);
    }

    /**
     * The callback is stored under cmd.what before posting, so a result that arrives during post
     * still finds it. A later command with the same what replaces the earlier callback.
     */
    @Override
    public <T> void sendCommand(Command<T> cmd, AsyncCallbacks.Callback<T> apiCallback) {
        if (apiCallback != null) {
            pendingCallbacks.put(cmd.what, apiCallback);
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(cmd);
    }

    /**
     * Runs the callback stored for cmdWhat and then removes it. A missing entry is ignored, so a
     * result for an unregistered or already answered command does nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> void onCommandSuccess(int cmdWhat, T result) {
        AsyncCallbacks.Callback<T> apiCallback = pendingCallbacks.get(cmdWhat);
        if (apiCallback != null) {
            apiCallback.onCompleted(result);
            pendingCallbacks.remove(cmdWhat);
        }
    }

    /**
     * Failure counterpart of onCommandSuccess: the stored callback receives the error and is then
     * removed.
     */
    public void onCommandFailed(int cmdWhat, int errorCode, String errorMessage) {
        AsyncCallbacks.Callback apiCallback = pendingCallbacks.get(cmdWhat);
        if (apiCallback != null) {
            apiCallback.onError(errorCode, errorMessage);
            pendingCallbacks.remove(cmdWhat);
        }
    }

    /**
     * Wraps UserBinderApi.queryMeet, adding error logging and passing the result or error through
     * unchanged.
     */
    private void queryMeetByMeetId(String meetId, final AsyncCallbacks.Callback<Userboard> apiCallback) {
        Log.i(logTag, "queryMeetByMeetId() called with: meetId = {}", meetId);
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                apiCallback.onCompleted(userboard);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "queryMeetByMeetId() queryMeet onError() called with: " +
                        "errorCode = {}, message = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });

    }

    /**
     * Clears each listener through its own setter so that subscriptions are torn down, then sets
     * the instance to null so that getInstance builds a new client.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
        if (chatEventListener != null) {
            setChatEventListener(null);
        }
        if (meetExListener != null) {
            setMeetExListener(null);
        }
        if (callEventListener != null) {
            setCallEventListener(null);
        }
        instance = null;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    /**
     * @param baseDomain The base domain.
     */
    public void setBaseDomain(String baseDomain) {
        // The remote service is restarted only when isAppInForeground is true and the domain has
        // changed. On that path baseDomain must be non-null, because equals is called on it. The
        // field is updated in every case.
        if (isAppInForeground(BinderAppDelegate.getAppContext())) {
            if(!baseDomain.equals(this.baseDomain)) { //check if base domain changing
                //update notification service
                BinderAppDelegate.getInstance();
                BinderAppDelegate.startRemoteService(BinderAppDelegate.getAppContext(), null, baseDomain);
            }
        }
        this.baseDomain = baseDomain;
    }

    /**
     * Reports whether UiUtils sees the notification service running, which is what setBaseDomain
     * uses as its test.
     */
    boolean isAppInForeground(Context context) {
        return UiUtils.isNotificationServiceRunning(context);
    }

    /**
     * Start an UC VOIP call.
     *
     * @param user        The user's information.
     * @param apiCallback The api callback.
     */
    @Override
    public void startCall(User user, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        Log.i(logTag, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);

        // Rejects a new call with -3000 while a call session's meet is in progress. The same check
        // clears a stale session, so a finished earlier call does not block.
        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        // Each call starts its own meet flagged as a call, with audio on and video off by default,
        // and a topic formatted from the owner's display name.
        final MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        String topic = BinderAppDelegate.getFormattedString(R.string._s_Call, new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getOwner())});
        config.topic = topic;
        config.callFlag = true;
        MeetManager.getInstance().setDefaultMediaFlags(true, false);

        // A null peer ends with -3000 and "No peer user info." before any meet is started.
        final Contact peer = UserModelHelper.getUserObject(user);
        if (peer != null) {
            Log.i(logTag, "startCall: check existing 1 on 1 binder");
            // Every later stage first checks for cancellation, so a cancelCall between stages
            // stops the chain at the next stage.
            CallSessionImpl.checkPrivateChatExisting(peer.getUserId2(), new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard userboard) {
                    // No meet exists yet at this stage, so a cancel here only removes the flag.
                    if (isCallCanceled(apiCallback)) {
                        Log.w(logTag, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(apiCallback);
                        return;
                    }

                    Log.i(logTag, "checkPrivateChatExisting: completed");
                    MeetManager.getInstance().startMeetWithConfigAndSpeaker(config, null, false,
                            new MeetManager.MeetStartCallback() {
                                @Override
                                public void onMeetStarted(String meetId) {
                                    Log.i(logTag, "onMeetStarted: meetId={}", meetId);
                                    // The return value is ignored here. The audio-join callback
                                    // checks again and decides whether to go on.
                                    tryCancelCall(apiCallback, null);
                                }

                                @Override
                                public void onMeetStartFailed(int errCode, String errMsg) {
                                    Log.e(logTag, "onMeetStartFailed: errorCode={}, errMsg={}", errCode, errMsg);
                                    if (apiCallback != null) {
                                        apiCallback.onError(errCode, errMsg);
                                    }
                                }
                            },
                            new MeetManager.AudioJoinCallback() {
                                // The call session is built only after audio has joined, using the
                                // meet id that MeetManager reports at that point.
                                @Override
                                public void onSuccess() {
                                    Log.i(logTag, "onAudioAutoJoined");
                                    if (tryCancelCall(apiCallback, null)) {
                                        return;
                                    }

                                    String meetId = MeetManager.getInstance().getMeetId();
                                    startCallSession(meetId, peer, apiCallback);
                                }

                                // An audio failure reports the error and ends the meet that was
                                // just started.
                                @Override
                                public void onFailed(int errorCode, String errorMessage) {
                                    Log.e(logTag, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);
                                    if (apiCallback != null) {
                                        apiCallback.onError(errorCode, errorMessage);
                                    }
                                    MeetManager.getInstance().leaveOrEndMeet(null);
                                }
                            });
                }

                // A failed private chat check reports the error. No meet has been started at this
                // point.
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "No peer user info.");
            }
        }
    }

    /**
     * Cancel the call. It does not wait for pending callbacks, so work that has already been done
     * is undone when those callbacks arrive.
     * @param callbackHash hashCode of ApiCallback object
     */
    @Override
    public void cancelCall(int callbackHash) {
        // An existing meet is ended at once because no further step may arrive to notice the flag;
        // leaveOrEndMeet(null) is the same call the other call paths use to end the meet.
        if (MeetManager.isMeetInProgress()) {
            Log.i(logTag, "cancelCall: meet existing, end directly!");
            MeetManager.getInstance().leaveOrEndMeet(null);
        }
        Log.i(logTag, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    /**
     * Start an UC PBX call.
     *
     * @param number      The phone number wants to call.
     * @param apiCallback The async callback methods.
     */
    @Override
    public void startPBXCall(String number, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        // Passes no user, so startPBXCallSession builds a SIP address without a display name
        // unless getUserObject yields a contact.
        startPBXCall(null, number, apiCallback);
    }

    /**
     * Start an UC PBX call.
     *
     * @param user        specify a user's phone to call
     * @param number      The phone number to call
     * @param apiCallback The async callback methods.
     */
    public void startPBXCall(User user, String number, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        Log.i(logTag, "startPBXCall: user={}, number={}", user, number);
        // An empty number throws. A number that strips to nothing, such as "abc", returns without
        // calling the callback.
        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        final String dialString = number.replaceAll(PHONE_NUM_PATTERN, "");
        Log.i(logTag, "startPBXCall: dialString={}", dialString);
        if (StringUtils.isEmpty(dialString)) {
            Log.w(logTag, "startPBXCall: empty number");
            return;
        }

        // Same guard as startCall: a call session whose meet is in progress fails the request with
        // -3000.
        if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        final MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        String topic = BinderAppDelegate.getFormattedString(R.string._s_Call, new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getOwner())});
        config.topic = topic;
        config.callFlag = true;
        MeetManager.getInstance().setDefaultMediaFlags(true, false);

        final Contact peer = UserModelHelper.getUserObject(user);
        // The original number is passed on, not the stripped dialString, and startPBXCallSession
        // strips it again.
        startPBXCallMeet(config, peer, number, apiCallback);
    }

    /**
     * Starts the meet for a PBX call. Once audio joins, it hands off to startPBXCallSession. An
     * audio failure ends the meet.
     */
    private void startPBXCallMeet(MeetSessionContract.MeetConfig config, final Contact peer, final String number,
                                  final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        MeetManager.getInstance().startMeetWithConfigAndSpeaker(config, null, false,
                new MeetManager.MeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        tryCancelCall(apiCallback, null);
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        if (apiCallback != null) {
                            apiCallback.onError(errCode, errMsg);
                        }
                    }
                },
                new MeetManager.AudioJoinCallback() {
                    @Override
                    public void onSuccess() {
                        if (tryCancelCall(apiCallback, null)) {
                            return;
                        }

                        String meetId = MeetManager.getInstance().getMeetId();
                        startPBXCallSession(meetId, peer, number, apiCallback);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMessage);
                        }
                        MeetManager.getInstance().leaveOrEndMeet(null);
                    }
                });
    }

    /**
     * Queries the new meet, records a call log for the peer, and wraps the log and the meet into
     * the live callSession. The log is created only while a call event listener is set, because
     * setCallEventListener is what creates userCallLogsInteractor.
     */
    private void startCallSession(final String meetId, final Contact peer, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(final Userboard userboard) {
                Log.i(logTag, "queryMeet: success.");

                // The call log uses these fixed status, type and client-type codes, together with
                // the meet's session key, its board id and the peer's user id.
                if (userCallLogsInteractor != null) {
                    CallLogApi.CallLogQuery param = new CallLogApi.CallLogQuery();
                    param.callStatus = 100;
                    param.callType = 10;
                    param.callClientType = 10;
                    param.sessionKey = meetId;
                    param.boardId = userboard.getBoardId();
                    param.peerUserId = peer.getUserId2();

                    userCallLogsInteractor.createCallLog(param, new AsyncCallbacks.Callback<UserCallLog>() {
                        @Override
                        public void onCompleted(UserCallLog callLog) {
                            Log.i(logTag, "createCallLog: completed");
                            // A cancel that arrives after the log exists also updates that log's
                            // status through tryCancelCall.
                            if (tryCancelCall(apiCallback, callLog)) {
                                return;
                            }

                            Call call = new Call(callLog);
                            MeetSession meetSession = new MeetSessionImpl(DataMapper.mapUserBinderToMeet(userboard));
                            // The session is stored before the caller is told, so
                            // ensureCallSessionNull and onUserCallLogsUpdated see it from then on.
                            callSession = new CallSessionImpl(call, meetSession);
                            apiCallback.onCompleted(callSession);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(logTag, "createCallLog: errorCode={}, message={}", errorCode, errorMsg);
                            // Failures after the meet has started end the meet before returning,
                            // so no meet is left running without a session.
                            apiCallback.onError(errorCode, errorMsg);
                            MeetManager.getInstance().leaveOrEndMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(logTag, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * PBX variant of startCallSession. It checks for cancellation right after the meet query and
     * identifies the peer by a SIP address built from the dial string, not by user id.
     */
    private void startPBXCallSession(final String meetId, final Contact peer, final String number, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(final Userboard userboard) {
                Log.i(logTag, "queryMeet: completed");

                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                if (userCallLogsInteractor != null) {
                    CallLogApi.CallLogQuery param = new CallLogApi.CallLogQuery();
                    param.callStatus = 100;
                    param.callType = 10;
                    param.callClientType = 10;
                    param.sessionKey = meetId;
                    param.boardId = userboard.getBoardId();
                    // The gateway host for the SIP URI comes from the owner's SIP configuration,
                    // parsed from JSON on each call.
                    SipConfig config = SipConfig.fromJson(MyProfileInteractorImpl.getInstance().getSipConfiguration());
                    Log.i(logTag, "makeUserCallLog: sip address={}", param.peerSipAddress);

                    // For example, number "555-0199", first name "Ana" and gateway host "gw" give
                    // "\"Ana\" <sip:5550199@gw>". A peer without a first name uses the last name.
                    // A peer with no names, or no peer at all, gives "<sip:5550199@gw>".
                    String dialString = number.replaceAll(PHONE_NUM_PATTERN, "");
                    Log.i(logTag, "makeUserCallLog: dialString={}", dialString);
                    if (peer != null) {
                        if (!StringUtils.isEmpty(peer.getFirstName())) {
                            param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peer.getFirstName(), dialString, config.getSipGtwyAddr());
                        } else if (!StringUtils.isEmpty(peer.getLastName())) {
                            param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peer.getLastName(), dialString, config.getSipGtwyAddr());
                        } else {
                            param.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
                        }
                    } else {
                        param.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
                    }

                    userCallLogsInteractor.createCallLog(param, new AsyncCallbacks.Callback<UserCallLog>() {
                        @Override
                        public void onCompleted(UserCallLog callLog) {
                            Log.i(logTag, "createCallLog: completed");

                            if (tryCancelCall(apiCallback, callLog)) {
                                return;
                            }

                            Call call = new Call(callLog);
                            MeetSession meetSession = new MeetSessionImpl(DataMapper.mapUserBinderToMeet(userboard));
                            callSession = new CallSessionImpl(call, meetSession);
                            apiCallback.onCompleted(callSession);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(logTag, "createCallLog: errorCode={}, message={}", errorCode, errorMsg);
                            apiCallback.onError(errorCode, errorMsg);
                            MeetManager.getInstance().leaveOrEndMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(logTag, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Used by joinCall once a meet has been joined or started. It queries the meet and wraps the
     * existing call with it as the live callSession. Errors here are reported but do not end the
     * meet.
     */
    private void makeCallSession(final Call call, String meetId, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        UserBinderApi userBinderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBinderInteractor.queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userboard) {
                Log.i(logTag, "queryMeet: completed");

                // This is the last cancellation check before the session is stored, and a hit ends
                // the meet through tryCancelCall.
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                MeetSession meetSession = new MeetSessionImpl(DataMapper.mapUserBinderToMeet(userboard));
                callSession = new CallSessionImpl(call, meetSession);
                apiCallback.onCompleted(callSession);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(logTag, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Join the UC VOIP call in progress or start a meet for the call if it has none.
     *
     * @param call        The call to join.
     * @param apiCallback The callback methods.
     */
    @Override
    public void joinCall(final Call call, final AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        // A null call returns without calling the callback.
        Log.i(logTag, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(logTag, "joinCall: <call> cannot be null!");
            return;
        }

        // meetJoinCallback is used only when the call already has a meet id. The no-meet branch
        // starts a meet with its own callbacks.
        MeetManager.getInstance().setDefaultMediaFlags(true, false);
        final MeetManager.MeetJoinCallback meetJoinCallback = new MeetManager.MeetJoinCallback() {
            // The call is marked CONNECTING and only then is the session built. A failed status
            // update reports the error and leaves the joined meet.
            @Override
            public void onMeetJoined(final String meetId) {
                Log.i(logTag, "joinCall() success.");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }

                CallSessionImpl.updateCallStatus(call, CallState.CONNECTING, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        makeCallSession(call, meetId, apiCallback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (apiCallback != null) {
                            apiCallback.onError(errorCode, errorMsg);
                        }
                        MeetManager.getInstance().leaveOrEndMeet(null);
                    }
                });

            }

            // A failed join reports the error. Nothing was joined, so no meet is ended.
            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(logTag, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        // With no meet id, a meet is started only when no session is in progress. Otherwise the
        // method returns without calling the callback.
        if (StringUtils.isEmpty(call.getMeetId())) {
            if (ensureCallSessionNull()) {
                final MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
                String topic = BinderAppDelegate.getFormattedString(R.string._s_Call, new Object[]{MyProfileInteractorImpl.getInstance().getOwner().getDisplayName()});
                config.topic = topic;
                config.callFlag = true;
                MeetManager.getInstance().setDefaultMediaFlags(true, false);
                MeetManager.getInstance().startMeetWithConfigAndSpeaker(config, null, false, new MeetManager.MeetStartCallback() {
                            @Override
                            public void onMeetStarted(final String meetId) {
                                Log.i(logTag, "joinCall() success.");

                                if (tryCancelCall(apiCallback, null)) {
                                    return;
                                }

                                // The call is linked to the new meet by passing the meet id and
                                // board id along with CONNECTING; the status result is not
                                // awaited before the session is built.
                                CallSessionImpl.updateCallStatus(call, CallState.CONNECTING,
                                        MeetManager.getInstance().getMeetId(),
                                        MeetManager.getInstance().getBinderObject().getObjectId(),
                                        null);

                                makeCallSession(call, meetId, apiCallback);
                            }

                            @Override
                            public void onMeetStartFailed(int errCode, String errMsg) {
                                Log.i(logTag, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                                if (apiCallback != null) {
                                    apiCallback.onError(errCode, errMsg);
                                }
                            }
                        },
                        new MeetManager.AudioJoinCallback() {
                            // The session is already built in onMeetStarted. This step only
                            // catches a cancel that arrived between the two callbacks.
                            @Override
                            public void onSuccess() {
                                Log.i(logTag, "onAudioAutoJoined");
                                tryCancelCall(apiCallback, null);
                            }

                            // Marks the call FAILED without waiting for the result and ends the
                            // meet. apiCallback is not called on this path.
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                Log.e(logTag, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);
                                CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);
                                MeetManager.getInstance().leaveOrEndMeet(null);
                            }
                        });
            }
        } else {
            // When the meet already exists, the call is marked CONNECTED once audio joins. A
            // successful update does nothing more, and a failed one reports the error and leaves
            // the meet.
            MeetManager.AudioJoinCallback audioAutoJoinCallback = new MeetManager.AudioJoinCallback() {
                @Override
                public void onSuccess() {
                    Log.i(logTag, "onAudioAutoJoined");
                    if (tryCancelCall(apiCallback, null)) {
                        return;
                    }

                    if (!StringUtils.isEmpty(call.getMeetId())) {
                        CallSessionImpl.updateCallStatus(call, CallState.CONNECTED, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMsg);
                                }
                                MeetManager.getInstance().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Log.e(logTag, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);
                    CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);
                    MeetManager.getInstance().leaveOrEndMeet(null);
                }
            };
            MeetManager.getInstance().joinMeetWithSpeaker(call.getMeetId(), false, meetJoinCallback, audioAutoJoinCallback);
        }
    }

    /**
     * Find the canceled ApiCallback and do some recovery work, such as update the call log
     * and stop the meet.
     */
    private boolean tryCancelCall(AsyncCallbacks.Callback<UCCallSession> apiCallback, UserCallLog callLog) {
        // Tests the cancel flag. On a hit it updates any call log given with status code 200, ends
        // the meet and clears the flag, then returns true so the caller stops. The status update
        // is fire-and-forget: its outcome is only logged.
        boolean isCanceled = false;

        if (isCallCanceled(apiCallback)) {
            Log.i(logTag, "tryCancelCall: cancel -> {}", apiCallback);
            isCanceled = true;

            // A log exists only at the stages after createCallLog, so earlier stages pass null and
            // skip the status update.
            if (callLog != null) {
                Log.i(logTag, "tryCancelCall: update call status to CANCELED. calllog={}", callLog);
                CallLogApi userCallLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                userCallLogsInteractor.updateCallLogStatus(callLog, 200, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "tryCancelCall: errorCode={}, message={}", errorCode, errorMsg);
                    }
                });
            }

            MeetManager.getInstance().leaveOrEndMeet(null);
            removeCanceledCallback(apiCallback);
        }
        return isCanceled;
    }

    /**
     * A null callback is never treated as canceled, and SparseBooleanArray.get returns false for
     * keys it has never stored.
     */
    private boolean isCallCanceled(AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        return (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode()));
    }

    /**
     * Deletes the flag so the same hash can be used again; a null callback is ignored.
     */
    private void removeCanceledCallback(AsyncCallbacks.Callback<UCCallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(logTag, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * Reject the UC VOIP call.
     *
     * @param call        The call to reject.
     * @param apiCallback The methods to callback.
     */
    @Override
    public void rejectCall(Call call, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        // Only sets the call status to DECLINED. incomingCall is cleared later, when
        // onUserCallLogsUpdated sees the DECLINED state.
        CallSessionImpl.updateCallStatus(call, CallState.DECLINED, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Set the UC VoIP call event listener to receive the call status.
     *
     * @param listener The listener.
     */
    @Override
    public void setCallEventListener(ChatClientUCCallEx.CallEventListener listener) {
        // Non-null: sets up ContactManager, creates a new call log interactor, registers this
        // client as its listener for the owner, and subscribes. Each non-null call creates a new
        // interactor. Null: releases contacts, forgets the session, incoming call and cached
        // calls, and unsubscribes.
        this.callEventListener = listener;
        if (callEventListener != null) {
            ContactManager.getInstance().init();

            userCallLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            userCallLogsInteractor.registerListener(MyProfileInteractorImpl.getInstance().getOwner(), this);

            // The subscription callbacks are empty because new and changed logs reach this client
            // through the CallLogListener methods below.
            userCallLogsInteractor.subscribeCallLogs(new AsyncCallbacks.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> userCallLogs) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        } else {
            ContactManager.getInstance().release();

            this.callSession = null;
            this.incomingCall = null;
            this.callsOfType20.clear();
            this.callsOfType10.clear();

            if (userCallLogsInteractor != null) {
                userCallLogsInteractor.unsubscribe();
                userCallLogsInteractor = null;
            }
        }
    }

    /**
     * Type 20 logs become Calls that may ring; a type 10 log is only cached, so a later update
     * reuses its Call. Only the first type 20 call in a batch is offered, and only when it is
     * INITIALIZED or RINGING.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> userCallLogs) {
        if (userCallLogs != null && !userCallLogs.isEmpty()) {
            List<Call> calls = new ArrayList<>();
            for (UserCallLog callLog : userCallLogs) {
                if (callLog != null) {
                    int callType = callLog.getType();
                    // The cached Call for a call id is reused instead of rebuilt, so later updates
                    // and equality checks against incomingCall and the session work with the same
                    // object.
                    if (callType == 20) {
                        Call call = callsOfType20.get(callLog.getCallId());
                        if (call == null) {
                            call = new Call(callLog);
                            callsOfType20.put(callLog.getCallId(), call);
                        }

                        calls.add(call);
                    } else if (callType == 10) {
                        Call call = callsOfType10.get(callLog.getCallId());
                        if (call == null) {
                            Call newCall = new Call(callLog);
                            callsOfType10.put(callLog.getCallId(), newCall);
                        }
                    }
                }
            }

            if (!calls.isEmpty()) {
                // NOTE: only the first call is handled even if there are more than one calls in the set of <calls>
                Call call = calls.get(0);
                Log.i(logTag, "onUserCallLogsCreated: call={}", call);

                if (call != null && (call.getState() == CallState.INITIALIZED || call.getState() == CallState.RINGING)) {
                    handleIncomingCall(call);
                }
            }
        }
    }

    /**
     * Incoming calls are ignored while a session's meet is in progress, while MeetManager reports
     * a meet in progress, or while it reports an active call.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(logTag, "handleIncomingCall: begin");
        if (!ensureCallSessionNull() || MeetManager.isMeetInProgress() || MeetManager.hasActiveCall()) {
            Log.w(logTag, "handleIncomingCall: already in a call/meet!");
            return;
        }

        // incomingCall is set before the RINGING update, so a second call arriving during that
        // update is turned away as already existing.
        if (incomingCall == null) {
            Log.i(logTag, "handleIncomingCall: received a new call");
            incomingCall = call;

            CallSessionImpl.updateCallStatus(call, CallState.RINGING, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(logTag, "handleIncomingCall: completed");

                    if (callEventListener != null) {
                        callEventListener.onCallsReceived(Arrays.asList(call));
                    }
                }

                // If the RINGING update fails but the call already shows RINGING, the listener is
                // still told. incomingCall is not reset on this path.
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMsg);
                    if (call != null && call.getState() == CallState.RINGING) {
                        Log.i(logTag, "handleIncomingCall: already in ring");
                        if (callEventListener != null) {
                            callEventListener.onCallsReceived(Arrays.asList(call));
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "handleIncomingCall: call existing");
        }

        Log.i(logTag, "handleIncomingCall: end");
    }

    /**
     * Updates for type 10 and type 20 logs are collected into one list, and any call not yet
     * cached is created and cached first.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> userCallLogs) {
        if (userCallLogs != null && !userCallLogs.isEmpty()) {
            List<Call> calls = new ArrayList<>();
            for (UserCallLog callLog : userCallLogs) {
                if (callLog != null) {
                    Call call = null;
                    int callType = callLog.getType();
                    if (callType == 20) {
                        call = callsOfType20.get(callLog.getCallId());
                        if (call == null) {
                            call = new Call(callLog);
                            callsOfType20.put(callLog.getCallId(), call);
                        }

                        calls.add(call);
                    } else if (callType == 10) {
                        call = callsOfType10.get(callLog.getCallId());
                        if (call == null) {
                            call = new Call(callLog);
                            callsOfType10.put(callLog.getCallId(), call);
                        }
                        calls.add(call);
                    }

                    if (call != null) {
                        CallState state = call.getState();
                        // A terminal state of the offered call clears incomingCall, so the next
                        // incoming call can ring.
                        if (incomingCall != null && incomingCall.equals(call) && (
                                state == CallState.CANCELED || state == CallState.DECLINED ||
                                        state == CallState.NO_ANSWER || state == CallState.ENDED ||
                                        state == CallState.FAILED)) {
                            incomingCall = null;
                        }

                        // Only an update for the live session's call can send a feed, end the meet
                        // or drop the session.
                        boolean isCallSession = (callSession != null && call.equals(callSession.getCall()));
                        Log.i(logTag, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isCallSession);
                        if (isCallSession) {
                            // Feeds are sent only for outgoing calls, for ENDED, DECLINED,
                            // CANCELED and NO_ANSWER. FAILED sends none.
                            if (call.isOutgoing()) {
                                if (state == CallState.ENDED) {
                                    CallSessionImpl.sendCallFeed(call, CallState.ENDED);
                                } else if (state == CallState.DECLINED) {
                                    CallSessionImpl.sendCallFeed(call, CallState.DECLINED);
                                } else if (state == CallState.CANCELED) {
                                    CallSessionImpl.sendCallFeed(call, CallState.CANCELED);
                                } else if (state == CallState.FAILED) {
                                    // no feed
                                } else if (state == CallState.NO_ANSWER) {
                                    CallSessionImpl.sendCallFeed(call, CallState.NO_ANSWER);
                                }
                            }

                            // The meet is ended only when this user hosts it and the session still
                            // reports being in the call.
                            if (state.isFinished() && callSession.isInCall() && MeetManager.getInstance().isHost()) {
                                Log.i(logTag, "onUserCallLogsUpdated: end background meet");
                                MeetManager.getInstance().leaveOrEndMeet(null);
                            }

                            // Any finished state drops the session, so that ensureCallSessionNull
                            // allows the next call.
                            if (state.isFinished()) {
                                callSession = null;
                            }
                        }
                    }
                }
            }

            // The listener receives every call in the batch, including calls that are not the live
            // session's.
            if (callEventListener != null) {
                callEventListener.onCallsUpdated(calls);
            }
        }
    }

    /**
     * Deletions are ignored, and the call caches keep their entries.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> userCallLogs) {
    }

    /**
     * Creates the category and maps the returned Category2. Errors pass through unchanged.
     */
    @Override
    public void createCategory(String title, final AsyncCallbacks.Callback<Category> apiCallback) {
        Log.i(logTag, "createCategory() called with name = {}, callback = {}", title, apiCallback);
        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.createCategory(title, new AsyncCallbacks.Callback<Category2>() {
            @Override
            public void onCompleted(Category2 userCategory) {
                Log.i(logTag, "createCategory() success.");
                apiCallback.onCompleted(DataMapper.mapUserCategoryToCategory(userCategory));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "createCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The Category2 sent to the interactor carries only the item id; the new name is passed
     * separately.
     */
    @Override
    public void updateCategoryName(Category category, String newName, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "updateCategoryName() called with new name = {}, callback = {}", newName, apiCallback);
        Category2 userCategory = new Category2();
        userCategory.setItemId(category.getID());

        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.renameCategory(userCategory, newName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "updateCategoryName() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "updateCategoryName() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void deleteCategory(Category category, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "deleteCategory() called with category = {}, callback = {}", category.getName(), apiCallback);
        Category2 userCategory = new Category2();
        userCategory.setItemId(category.getID());

        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.deleteCategory(userCategory, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "deleteCategory() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "deleteCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Both categories are reduced to their item ids and passed to moveCategory as source, then
     * destination.
     */
    @Override
    public void reorderCategory(Category source, Category dest, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "moveCategoryBefore() called with source category = {}, and dest category = {},  callback = {}", source.getName(), dest.getName(), apiCallback);
        Category2 sourceUserCategory = new Category2();
        sourceUserCategory.setItemId(source.getID());
        Category2 destUserCategory = new Category2();
        destUserCategory.setItemId(dest.getID());

        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.moveCategory(sourceUserCategory, destUserCategory, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "moveCategoryBefore() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "moveCategoryBefore() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The chat is mapped to its binder and the category reduced to its item id before
     * assignToCategory is called.
     */
    @Override
    public void moveChatToCategory(Chat chat, Category category, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "moveChatTo() called with chat = {}, category = {},  callback = {}", chat.getTopic(), category.getName(), apiCallback);
        Category2 userCategory = new Category2();
        userCategory.setItemId(category.getID());

        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.assignToCategory(ChatModelHelper.getUserBinderFromChat(chat), userCategory,
                new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(logTag, "moveChatToCategory() success.");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(logTag, "moveChatToCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
                        apiCallback.onError(errorCode, errorMsg);
                    }
                });
    }

    /**
     * Returns the list that the subscribeCategories callback fills, so its contents depend on when
     * that callback runs. On error it stays empty.
     */
    @Override
    public List<Category> getCategories() {
        Log.i(logTag, "getCategories() called");
        final List<Category> categories = new ArrayList<>();

        BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
        userCategoriesInteractor.subscribeCategories(new AsyncCallbacks.Callback<List<Category2>>() {
            @Override
            public void onCompleted(List<Category2> userCategories) {
                Log.i(logTag, "getCategories() success");
                categories.addAll(toChatCategories(userCategories));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "getCategories() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
            }
        });

        return categories;
    }

    /**
     * Each non-null listener adds one more BinderListener, which maps every batch with
     * toChatCategories before forwarding it.
     */
    @Override
    public void setCategoryEventListener(final ChatClientCategoryEx.CategoryEventListener listener) {
        Log.i(logTag, "setCategoryEventListener() called with listener = {}", listener);

        if (listener != null) {
            BinderService2 userCategoriesInteractor =
                    InteractorFactory.getInstance().makeUserCategoriesInteractor();
            userCategoriesInteractor.addListener(new BinderService2.BinderListener() {
                @Override
                public void onCategoriesAdded(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesCreated()");
                    listener.onCategoriesCreated(toChatCategories(userCategories));
                }

                @Override
                public void onCategoriesUpdated(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesUpdated()");
                    listener.onCategoriesUpdated(toChatCategories(userCategories));
                }

                @Override
                public void onCategoriesDeleted(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesDeleted()");
                    listener.onCategoriesDeleted(toChatCategories(userCategories));
                }
            });
        } else {
            // A null listener only clears the category cache through a factory interactor.
            BinderService2 userCategoriesInteractor = InteractorFactory.getInstance().makeUserCategoriesInteractor();
            userCategoriesInteractor.clearCache();
        }
    }

    /**
     * A null input gives an empty list, so the listener callbacks never receive null.
     */
    private List<Category> toChatCategories(List<Category2> userCategories) {
        List<Category> categories = new ArrayList<>();
        if (userCategories != null) {
            for (Category2 userCategory : userCategories) {
                categories.add(DataMapper.mapUserCategoryToCategory(userCategory));
            }
        }

        return categories;
    }

    /**
     * Returns false only when the session's meet is in progress. Otherwise it drops any stale
     * session, along with incomingCall when that is the session's call, and returns true; with no
     * session it returns true straight away.
     */
    private boolean ensureCallSessionNull() {
        boolean canCall = true;
        if (callSession != null) {
            MeetSession meetSession = callSession.getMeetSession();
            if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
                Log.w(logTag, "ensureCallSessionNull: a session is in-progress");
                canCall = false;
            } else {
                Log.i(logTag, "ensureCallSessionNull: the last call session is invalid");
                if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
                    Log.i(logTag, "ensureCallSessionNull: reset last incoming call");
                    incomingCall = null;
                }

                callSession = null;
            }
        }
        return canCall;
    }
}
