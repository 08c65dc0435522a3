/*
 * Wraps one Chat and turns it into Android fragments for the conversation and its settings, and
 * holds the listeners and options that a host sets on the session. Both fragment factories look up
 * the chat's Userboard lazily from the chat ID through DataMapper, keep it in a field for later
 * calls, and return null when no Userboard is found. The tab chosen by switchTab and the resolved
 * Userboard are read only when a fragment is created, so they must be set before
 * createChatFragment is called to have any effect. Each listener setter logs its argument and
 * stores it, and the matching getter returns the same reference.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.conversation.BinderConversationFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class ChatSessionImpl implements ChatSession {
    private static final String TAG = ChatSessionImpl.class.getSimpleName();

    /**
     * The chat this session was built for; its ID is the key used to look up userBinder.
     */
    private final Chat chat;
    /**
     * The tab the conversation fragment opens on, passed as arg_jump_to_tab; it stays 0 unless
     * switchTab receives a value from 0 to 3.
     */
    private int tabIndex = 0;
    private EventListener eventListener;
    private CopyMoveFileEventListener copyMoveFileEventListener;
    private Fragment meetOptionFragment;
    /**
     * Each listener is null until its setter is called, and its getter returns whatever was last
     * stored, including null.
     */
    private ActionListener<User> memberProfileActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;

    /**
     * Userboard shared by both fragment factories; it is null until the first successful lookup or
     * a setUserBinder call, and a failed lookup leaves it null so the next factory call tries
     * again.
     */
    private Userboard userBinder;

    public ChatSessionImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public Chat getChat() {
        Log.i(TAG, "getChat() returned: " + chat);
        return this.chat;
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");

        // Once a lookup succeeds it is not repeated for this session, and a value given through
        // setUserBinder skips the lookup entirely.
        if (userBinder == null) {
            userBinder = DataMapper.mapBinderIdToUserBinder(chat.getID());
        }
        Fragment fragment = null;
        if (userBinder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
        } else {
            // A new view item is built from the current userBinder on every call, so each fragment
            // gets its own arguments and the tabIndex current at that moment, for example 2 after
            // switchTab(2).
            Bundle bundle = new Bundle();
            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
            bundle.putInt("arg_jump_to_tab", tabIndex);

            fragment = new BinderConversationFragment();
            fragment.setArguments(bundle);
            Log.i(TAG, "createChatFragment() returned: " + fragment);
        }

        return fragment;
    }

    @Override
    public Fragment createChatSettingsFragment() {
        Log.i(TAG, "createChatSettingsFragment() called");

        if (userBinder == null) {
            userBinder = DataMapper.mapBinderIdToUserBinder(chat.getID());
        }
        Fragment fragment = null;
        if (userBinder == null) {
            Log.e(TAG, "createChatSettingsFragment: can't find UserBinder.");
        } else {
            Bundle bundle = new Bundle();
            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(userBinder);
            // The settings bundle stores the view item under vo rather than UserBinderVO and
            // carries no tab index.
            bundle.putParcelable("vo", Parcels.wrap(vo));

            // Conversations get ConversationSettingsFragment2 and every other binder gets
            // ConversationSettingsFragment, as on the timeline. Both receive the same arguments.
            if (userBinder.isConversation()) {
                fragment = new ConversationSettingsFragment2();
            } else {
                fragment = new ConversationSettingsFragment();
            }
            fragment.setArguments(bundle);
            Log.i(TAG, "createChatSettingsFragment() returned: " + fragment);
        }
        return fragment;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        Log.i(TAG, "setEventListener() called with: eventListener = {}", eventListener);
        this.eventListener = eventListener;
    }

    @Override
    public void setCopyMoveFileEventListener(
            CopyMoveFileEventListener copyMoveFileEventListener) {
        this.copyMoveFileEventListener = copyMoveFileEventListener;
    }

    public CopyMoveFileEventListener getCopyMoveFileEventListener() {
        return copyMoveFileEventListener;
    }

    public Fragment getMeetOptionFragment() {
        return meetOptionFragment;
    }

    @Override
    public void setMeetOptionFragment(Fragment meetOptionFragment) {
        Log.i(TAG, "setMeetOptionFragment() called with: meetOptionFragment = {}", meetOptionFragment);
        // Stored as given; this class neither creates nor inspects the fragment.
        this.meetOptionFragment = meetOptionFragment;
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.i(TAG, "switchTab() called with: tab = {}", tabIndex);
        // Both bounds are inclusive: switchTab(3) is kept, while switchTab(4) or switchTab(-1) is
        // ignored and the previous tab stays. The value reaches only fragments created afterwards.
        if (tabIndex <= 3 && tabIndex >= 0) {
            this.tabIndex = tabIndex;
        }
    }

    @Override
    public void scrollToFeed(Fragment chatFragment, String feedId) {
        // chatFragment must be a BinderConversationFragment, such as one returned by
        // createChatFragment; any other fragment type makes the cast throw ClassCastException, and
        // null fails when showFeed is called.
        Log.i(TAG, "scrollToFeed() called with: fragment = {}, feedID = {}", chatFragment, feedId);
        ((BinderConversationFragment) chatFragment).showFeed(feedId);
    }

    @Override
    public void setTopToolbar(View view) {
        Log.i(TAG, "setTopToolbar() called with: topToolbar = {}", view);
    }

    /**
     * Sets the Userboard directly so the factories skip the lookup by chat ID; passing null makes
     * the next factory call look it up again.
     */
    public void setUserBinder(Userboard userBinder) {
        this.userBinder = userBinder;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener) {
        Log.i(TAG, "setMemberProfileActionListener() called with: memberProfileActionListener = {}", memberProfileActionListener);
        this.memberProfileActionListener = memberProfileActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> shareActionListener) {
        Log.i(TAG, "setShareActionListener() called with: shareActionListener = {}", shareActionListener);
        this.shareActionListener = shareActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        Log.i(TAG, "setInviteMemberActionListener() called with: inviteMemberActionListener = {}", inviteMemberActionListener);
        this.inviteMemberActionListener = inviteMemberActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        Log.i(TAG, "setAddFilesActionListener() called with: addFilesActionListener = {}", addFilesActionListener);
        this.addFilesActionListener = addFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        Log.i(TAG, "setMoreFilesActionListener() called with: moreFilesActionListener = {}", moreFilesActionListener);
        this.moreFilesActionListener = moreFilesActionListener;
    }
}
