package com.belrazo.sdk;

/**
 * Set through MXChatManager.setGroupChatSessionCallback; hears about chat sessions that are
 * created, updated or deleted.
 */
public interface MXGroupChatSessionCallback {
    void onGroupChatSessionCreated(MXGroupChatSession session);

    void onGroupChatSessionUpdated(MXGroupChatSession session);

    void onGroupChatSessionDeleted(MXGroupChatSession session);
}
