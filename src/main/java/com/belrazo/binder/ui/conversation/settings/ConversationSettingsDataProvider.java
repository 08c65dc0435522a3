/*
 * Lists the queries and the one setter that ConversationSettingsPresenter implements;
 * ConversationSettingsFragment2 and its settings table reach them by casting the presenter.
 */
package com.belrazo.binder.ui.conversation.settings;

/**
 * Defines the DataProvider interface for Conversation settings
 */
public interface ConversationSettingsDataProvider {
    void setSendNotificationOff(boolean isChecked);

    boolean isBinderOwner();

    boolean isOwnerCapEnabled();

    String getBinderDescription();

    boolean isConversation();

    boolean isTwoMemberChat();

    boolean hasNoDelegateMember();

    boolean canShowMembers();
}
