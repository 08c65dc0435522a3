/*
 * Represents one chat message whose fields are read by key from the core, with a local offline
 * mode. When offline is false, the time, media flag, media path and duration getters reread the
 * stored property and cache it in a field, and the matching setters throw. When offline is true,
 * those getters return whatever the setters last stored. downloadMedia asks the core for the media
 * path and reports the result through the listener.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.isdk.json.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ChatMessage extends EntityBase {

    /**
     * Chosen at construction; the no-argument constructor leaves it false, so a new message reads
     * from the core.
     */
    private boolean offline;
    private long updatedTime;
    private long createdTime;
    private boolean hasMedia;
    private long mediaDuration;
    private BinderMember actorMember;
    private String mediaPath;

    private String mediaKey;

    public ChatMessage() {
        this(false);
    }

    public ChatMessage(boolean offline) {
        this.offline = offline;
    }

    /**
     * Switching to offline keeps the values the getters last cached, so those are returned until a
     * setter replaces them.
     */
    public void setOffline(boolean offline) {
        if(this.offline != offline) {
            this.offline = offline;
        }
    }

    public String getText() {
        return super.getString("text");
    }

    public boolean isRemoved() {
        return super.getBoolean("is_deleted");
    }

    public String getRichText() {
        return super.getString("rich_text");
    }

    /**
     * Reuses the cached member while the actor id is unchanged and builds a new one with this
     * message's object id only when the id differs. An empty actor yields a new blank member on
     * each call rather than null.
     */
    public BinderMember getActor() {
        String actor = super.getString("actor");
        if(StringUtils.isNotEmpty(actor)) {
            if(actorMember == null || !StringUtils.equals(actorMember.getItemId(), actor)) {
                actorMember = new BinderMember();
                actorMember.setItemId(actor);
                actorMember.setObjectId(objectId);
            }
        } else {
            actorMember = new BinderMember();
        }
        return actorMember;
    }

    public long getUpdatedTime() {
        if(!offline) {
            updatedTime = super.getLong("updated_time");
        }
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        if(!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

    public long getCreatedTime() {
        if(!offline) {
            createdTime = super.getLong("created_time");
        }
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        if(!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    public boolean hasMediaFile(){
        if(!offline) {
            hasMedia = super.getBoolean("has_media");
        }
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        if(!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.hasMedia = hasMedia;
    }

    public String getMediaPath() {
        if(!offline) {
            mediaPath = super.getString("media_path");
        }
        return mediaPath;
    }

    public void downloadMedia(ChangeListener listener) {
        // The key marks a request in flight: while it is set, further calls return at once without
        // sending a second request.
        if(!StringUtils.isEmpty(this.mediaKey)) {
            return;
        }

        this.mediaKey = UUID.randomUUID().toString();
        super.requestProperty("media_path", this.mediaKey, new PropertyResponseHandler("media_path", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if(response.isCompleted()) {
                    // Cleared only on a completed response, so until completion arrives later
                    // calls keep returning early.
                    ChatMessage.this.mediaKey = null;
                }
            }
        });
    }

    public void setMediaPath(String mediaPath) {
        if(!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.mediaPath = mediaPath;
    }

    public long getMediaDuration() {
        if(!offline) {
            mediaDuration = super.getLong("media_duration");
        }
        return mediaDuration;
    }
}
