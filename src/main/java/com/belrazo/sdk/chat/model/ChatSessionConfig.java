package com.belrazo.sdk.chat.model;

/**
 * This class contains properties related to chat customization
 */
@SuppressWarnings("unused")
public class ChatSessionConfig {

    /**
     * Every flag defaults to false and the email domain to null until set.
     */
    private boolean duplicateChatEnabled;
    private boolean importFromOtherChatEnabled;
    private String emailDomain;
    private boolean tabsEnabled;

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    /**
     * Enable/Disable the tabs in chat
     *
     * @param enabled {@code true} to enable tabs, {@code false} to hide tabs
     */
    public void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
    }

    public boolean isDuplicateChatEnabled() {
        return duplicateChatEnabled;
    }

    /**
     * Enable/Disable duplicate chat feature
     *
     * @param enabled {@code true} to enable duplicate, {@code false} to disable.
     */
    public void setDuplicateChatEnabled(boolean enabled) {
        duplicateChatEnabled = enabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    /**
     * Enable/Disable import from other chat feature
     *
     * @param enabled {@code true} to enable importing from other chat, {@code false} to disable.
     */
    public void setImportFromOtherChatEnabled(boolean enabled) {
        importFromOtherChatEnabled = enabled;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    /**
     * Sets the default email domain
     *
     * @param domain email domain setting
     */
    public void setEmailDomain(String domain) {
        emailDomain = domain;
    }

    /**
     * Debug text only. It lists all four settings, including a null email domain.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChatSessionConfig{");
        builder.append(", mDuplicateChatEnabled=").append(duplicateChatEnabled);
        builder.append(", mImportFromOtherChatEnabled=").append(importFromOtherChatEnabled);
        builder.append(", mEmailDomain='").append(emailDomain).append('\'');
        builder.append(", mTabsEnabled=").append(tabsEnabled);
        builder.append('}');
        return builder.toString();
    }
}
