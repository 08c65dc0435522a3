package com.belrazo.sdk.chat;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.MeetSession;

/**
 * One opened chat, as delivered by ChatClient.openChat. The fragments it creates are hosted by the
 * caller.
 */
public interface ChatSession {
    interface TabConstants {
        public static final int CHAT = 0;
        public static final int FILES = 1;
        public static final int TODO = 2;
        public static final int MEET = 3;
    }

    /**
     * event listener with some chat session event callback.
     */
    interface EventListener {
        void onMeetSessionCreated(ChatSession chatSession, MeetSession meetSession);

        void onMessageHistoryBeyondPermission(ChatSession chatSession, int permission);
    }

    /**
     * Receives the chat that a file was copied or moved into.
     */
    interface CopyMoveFileEventListener {
        void onFileCopyMoveDone(Chat toChat);
    }

    /**
     * Immutable pair of links handed to the share action listener.
     */
    class ShareData {
        private final String shareLink;
        private final String downloadLink;

        public ShareData(String shareLink, String downloadLink) {
            this.shareLink = shareLink;
            this.downloadLink = downloadLink;
        }

        public String getShareLink() {
            return shareLink;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }


    /**
     * get the chat data.
     */
    Chat getChat();

    Fragment createChatFragment();

    Fragment createChatSettingsFragment();

    /**
     * switch tab as the input type.
     */
    void switchTab(int tab);

    /**
     * Set the action listener for open more files
     */
    void setMoreFilesActionListener(ActionListener<Void> actionListener);

    /**
     * Set the action listener for invite member
     */
    void setInviteMemberActionListener(ActionListener<Void> actionListener);

    /**
     * Set the action listener for copy or move file
     */
    void setCopyMoveFileEventListener(CopyMoveFileEventListener eventListener);

    /**
     * Set the action listener for add files
     */
    void setAddFilesActionListener(ActionListener<Void> actionListener);

    /**
     * @param view to be shown on chat top toolbar
     */
    void setTopToolbar(View view);

    /**
     * @param fragment to be shown for meet options.
     */
    void setMeetOptionFragment(Fragment fragment);

    /**
     * Event listener for chat session event.
     */
    void setEventListener(EventListener eventListener);

    /**
     * Set the action listener for share feed and file.
     */
    void setShareActionListener(ActionListener<ShareData> actionListener);

    /**
     * Set the action listener for open user profile.
     */
    void setMemberProfileActionListener(ActionListener<User> actionListener);

    /**
     * @param feedID feed to be scrolled to in the chat page.
     */
    void scrollToFeed(Fragment chatFragment, String feedID);
}
