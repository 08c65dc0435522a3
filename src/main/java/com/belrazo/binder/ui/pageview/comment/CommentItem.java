/*
 * Wraps one page feed entry for the comment list: the message it carries, if any, plus playback
 * state that the list adapter reads to draw voice rows. The static create method is the only way
 * to build one, and it sets the message and the wrapped feed together. Every message accessor
 * falls back to zero, an empty string, false or null when the feed had no comment, so activity
 * rows can be bound without null checks.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
public class CommentItem {

    /**
     * The voice row shows these two only while the state is PLAYING: the duration is cast to whole
     * milliseconds for the m:ss label, and progress moves the bar.
     */
    private float duration;
    private int progress;

    private ChatMessage comment;
    /**
     * The adapter draws a null state the same as FeedState.NORMAL.
     */
    private FeedState state;
    private FeedWrapper feed;

    /**
     * Private, so every instance comes from create.
     */
    private CommentItem() {

    }

    public void setFeed(Feed feed) {
        this.feed = FeedWrapper.of(feed);
    }

    public FeedWrapper getFeed() {
        return this.feed;
    }

    public ChatMessage getComment() {
        return comment;
    }

    private void setComment(ChatMessage comment) {
        this.comment = comment;
    }

    public FeedState getState() {
        return state;
    }

    public void setState(FeedState state) {
        this.state = state;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTime() {
        return this.comment != null ? this.comment.getCreatedTime() : 0;
    }

    /**
     * Empty when there is no message or no actor; otherwise whatever display name the member
     * holds.
     */
    public String getCommenterName() {
        String name = "";
        if (comment != null) {
            BinderMember member = comment.getActor();
            if (member != null) {
                name = member.getDisplayName();
            }
        }
        return name;
    }

    public BinderMember getCommenter() {
        return this.comment != null ? this.comment.getActor() : null;
    }

    public String getText() {
        return this.comment != null ? this.comment.getText() : "";
    }

    public boolean isVoice() {
        return this.comment != null ? this.comment.hasMediaFile() : false;
    }

    public long getMediaLength() {
        return this.comment != null ? this.comment.getMediaDuration() : 0;
    }

    public long getUpdatedTime() {
        return this.comment != null ? this.comment.getUpdatedTime() : 0;
    }


    /**
     * The feed must not be null. Its page comment may be null, which makes the item an activity
     * row in the adapter and makes equality fall back to the feed.
     */
    public static CommentItem create(Feed feed) {
        CommentItem item = new CommentItem();
        item.setComment(feed.getPageComment());
        item.setFeed(feed);
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        CommentItem that = (CommentItem) obj;
        // The message is compared, and the feed too when there is no message; hashCode uses the
        // same fields, so the two stay consistent.
        return new EqualsBuilder()
                .append(this.comment, that.comment)
                .append(this.comment == null ? this.feed : null, that.comment == null ? that.feed : null)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(this.comment)
                .append(this.comment == null ? this.feed : null)
                .toHashCode();
    }

    public String getMediaPath() {
        return this.comment != null ? this.comment.getMediaPath() : null;
    }
}
