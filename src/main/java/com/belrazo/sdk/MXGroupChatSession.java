package com.belrazo.sdk;

import java.util.HashMap;
import java.util.List;

/**
 * A chat session (binder or meet) as the embedding SDK reports it.
 */
public class MXGroupChatSession {
    private String binderId;
    private String meetId;
    private String topic;
    private String coverImagePath;
    private boolean owner;
    /**
     * 0 for a chat, 1 for a meet.
     */
    private int sessionType;
    private String meetHostName;
    private String lastFeedContent;
    private long lastFeedTimeStamp;
    private int unreadCount;
    private List<MXGroupChatMember> members;
    private HashMap<String, String> boardTags;
    private SessionCategoryInfo categoryInfo;
    private boolean muted;

    public String getBinderId() {
        return binderId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getMeetHostName() {
        return meetHostName;
    }

    public void setMeetHostName(String meetHostName) {
        this.meetHostName = meetHostName;
    }

    public String getLastFeedContent() {
        return lastFeedContent;
    }

    public void setLastFeedContent(String lastFeedContent) {
        this.lastFeedContent = lastFeedContent;
    }

    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    public void setLastFeedTimeStamp(long lastFeedTimeStamp) {
        this.lastFeedTimeStamp = lastFeedTimeStamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<MXGroupChatMember> getMembers() {
        return members;
    }

    public void setMembers(List<MXGroupChatMember> members) {
        this.members = members;
    }

    public HashMap<String, String> getBoardTags() {
        return boardTags;
    }

    public void setBoardTags(HashMap<String, String> boardTags) {
        this.boardTags = boardTags;
    }

    public SessionCategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(SessionCategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * The category a session is filed under.
     */
    public static class SessionCategoryInfo {
        private long id;
        private String name;
        private boolean isDefault;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setIsDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }
    }
}
