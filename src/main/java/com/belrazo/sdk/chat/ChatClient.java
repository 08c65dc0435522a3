package com.belrazo.sdk.chat;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatSessionConfig;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.Command;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSessionConfig;

import java.util.List;

public interface ChatClient extends ChatClientCategoryEx, ChatClientContactEx, ChatClientEventBusEx,
        ChatClientMeetEx, ChatClientTodoEx, ChatClientUCCallEx, ChatClientNotificationEx {

    /**
     * get the chat list.
     */
    List<Chat> getChats();

    /**
     * get all the in progress meet.
     */
    List<Meet> getInProgressMeets();

    /**
     * Register the event callback
     */
    void setChatEventListener(ChatEventListener eventListener);

    /**
     * update user profile
     */
    void updateMyProfile(String firstName,
                         String lastName,
                         Bitmap avatar,
                         AsyncCallbacks.Callback<Void> apiCallback);

    /**
     * Get my profile
     * */
    User getMyProfile();

    /**
     * open a chat.
     */
    void openChat(Chat chat, AsyncCallbacks.Callback<ChatSession> apiCallback);

    /**
     * create a group chat.
     */
    void createGroupChat(String groupName, AsyncCallbacks.Callback<Chat> apiCallback);

    /**
     * start an individual chat.
     */
    void startIndividualChat(String userId, String domainName, AsyncCallbacks.Callback<Chat> apiCallback);

    /**
     * accept a chat invitation.
     */
    void acceptChat(Chat chat, AsyncCallbacks.Callback<Void> apiCallback);

    /**
     * decline a chat invitation.
     */
    void declineChat(Chat chat, AsyncCallbacks.Callback<Void> apiCallback);

    /**
     * delete or leave a chat.
     */
    void deleteOrLeaveChat(Chat chat, AsyncCallbacks.Callback<Chat> apiCallback);

    /**
     * start a meet.
     */
    void startMeetWithMeetID(String meetID, AsyncCallbacks.Callback<MeetSession> apiCallback);

    /**
     * start meet with meet topic, the apiCallback return start MeetSession
     */
    void startMeetWithTopic(String topic, AsyncCallbacks.Callback<MeetSession> apiCallback);

    /**
     * join a meet.
     */
    void joinMeet(String meetId, AsyncCallbacks.Callback<MeetSession> apiCallback);

    /**
     * set ChatSessionConfig object which will be used for open chat.
     */
    void setChatSessionConfig(ChatSessionConfig chatSessionConfig);

    /**
     * Set the action listener for open chat
     */
    void setOpenChatActionListener(ActionListener<Chat> actionListener);

    /**
     * Set the action listener for select invitees.
     */
    void setInviteToChatActionListener(ActionListener<Void> actionListener);

    /**
     * Set the action listener for user profile in chat
     */
    void setUserProfileChatActionListener(ActionListener<UserProfileData> actionListener);

    /**
     * Set the action listener for user profile in shared chat
     */
    void setUserProfileSharedChatActionListener(ActionListener<Chat> actionListener);

    /**
     * Set the action listener for user profile in meet
     */
    void setUserProfileMeetActionListener(ActionListener<UserProfileData> actionListener);

    /**
     * Set the action listener for open feed
     */
    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    /**
     * set MeetSessionConfig object.
     */
    void setMeetSessionConfig(MeetSessionConfig meetSessionConfig);

    /**
     * unlink user with account link-ed to SDK.
     */
    void unlink(AsyncCallbacks.Callback<Void> apiCallback);


    Fragment createGlobalSearchFragment();


    /**
     * data should be used for user profile in Chat.
     */
    class UserProfileData {
        /**
         * Immutable value handed to the user-profile action listeners. Both fields are fixed at
         * construction and passed through as given, including null.
         */
        private final String uniqueID;
        private final String orgID;

        public UserProfileData(String uniqueID, String orgID) {
            this.uniqueID = uniqueID;
            this.orgID = orgID;
        }

        public String getUniqueID() {
            return uniqueID;
        }
        public String getOrgID() {
            return orgID;
        }
    }

    /**
     * data used for open feed.
     */
    class FeedData {
        /**
         * Immutable value handed to the open-feed action listener. It pairs the chat with the id
         * of the feed inside it.
         */
        private final Chat chat;
        private final String feedID;

        public FeedData(Chat chat, String feedID) {
            this.chat = chat;
            this.feedID = feedID;
        }

        public Chat getChat() {
            return chat;
        }

        public String getFeedID() {
            return feedID;
        }
    }

    /**
     * Ids 2001 to 2005 are distinct. The type parameter is the result type delivered through
     * sendCommand's callback; for example, CMD_SELECT_INVITEES yields a List<User>.
     */
    public static final Command<Void> CMD_OPEN_SEARCH = Command.obtain(2001);
    public static final Command<Void> CMD_OPEN_SETTINGS = Command.obtain(2002);
    public static final Command<List<User>> CMD_SELECT_INVITEES = Command.obtain(2003);
    public static final Command<String> CMD_SCHEDULE_MEET = Command.obtain(2004);
    public static final Command<Void> CMD_MEET_UPDATE = Command.obtain(2005);

    /**
     * Chat callbacks take lists, so one event can cover several chats.
     */
    interface ChatEventListener {
        void onChatCreated(ChatClient chatClient, List<Chat> chat);

        void onChatUpdated(ChatClient chatClient, List<Chat> chat);

        void onChatDeleted(ChatClient chatClient, List<Chat> chat);

        void onTodosUpdatedForChats(ChatClient chatClient, List<Chat> chats);

        void onMeetStarted(ChatClient chatClient, Meet meet);

        void onMeetEnded(ChatClient chatClient, Meet meet);

        void onUserStorageExceeded(ChatClient chatClient);
    }
}
