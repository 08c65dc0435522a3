package com.belrazo.binder.ui.todo.detail.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityFeedAdapter extends BaseAdapter {
    private List<Feed> feeds;
    /**
     * Static and overwritten by each constructor call, so all adapter instances share one
     * listener.
     */
    private static View.OnLongClickListener longClickListener;

    private final Context context;

    /**
     * Maps a feed type to its activity drawable. Types with no case, such as 603 or 605, return 0.
     */
    static int getActivityIcon(Feed feed) {
        int res = 0;
        int activityType = feed.getType();
        switch (activityType) {
            case 600:
            case 601:
            case 609:
                res = R.drawable.todo_activity_create;
                break;
            case 602:
                res = R.drawable.todo_activity_annotation;
                break;
            case 604:
                res = R.drawable.todo_activity_assign;
                break;
            case 606:
                res = R.drawable.todo_activity_attachment;
                break;
            case 607:
                res = R.drawable.todo_activity_due;
                break;
            case 608:
                res = R.drawable.todo_activity_completed;
                break;
        }

        return res;
    }

    /**
     * The entries are copied into a new list the adapter owns, so setFeeds can clear it without
     * touching the caller's list. Unlike setFeeds, the constructor does not sort them.
     */
    public ActivityFeedAdapter(List<Feed> activities, Context nContext, View.OnLongClickListener longClickListener) {
        context = nContext;
        this.feeds = new ArrayList<>();
        this.feeds.addAll(activities);

        this.longClickListener = longClickListener;
    }

    /**
     * The sorting flag is true on every entry only while Collections.sort runs, and is then reset.
     * Because that sort is stable, entries with equal sort times keep their input order.
     */
    public void setFeeds(List<Feed> comments) {
        feeds.clear();
        feeds.addAll(comments);

        for (Feed feed : comments) {
            feed.setSorting(true);
        }
        Collections.sort(feeds, comparator);
        for (Feed feed : comments) {
            feed.setSorting(false);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.feeds == null ? 0 : this.feeds.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return this.feeds == null || position >= this.feeds.size() ? null : this.feeds.get(position);
    }

    /**
     * A feed of type 602 gives type 0, the activity row. A 605 comment, or a null item, gives type
     * 1, the comment row.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        int type = 1;
        if (item instanceof Feed) {
            Feed feed = (Feed) item;
            // 605 is a comment feed
            if (feed.getType() != 605) {
                type = 0;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover both values from getItemViewType, so that ListView only hands back a
        // recycled view of the same type.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        FeedViewHolder holder;
        // The tag check reuses only views that this method already inflated and tagged with a
        // holder.
        if (convertView != null && convertView.getTag() instanceof FeedViewHolder) {
            holder = (FeedViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                // Inflating with a null parent means the row root's layout_ parameters are not
                // applied.
                convertView = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                convertView = inflater.inflate(R.layout.row_todo_comment, null);
            }
            holder = new FeedViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindHolder(holder, position);

        return convertView;
    }

    private void bindHolder(FeedViewHolder holder, int position) {
        // Unlike getItem, this indexes directly, so position must be within the list.
        Feed feed = feeds.get(position);
        if (feed != null) {
            if (feed.getType() == 605) {
                holder.bindComment(feed);
            } else {
                holder.bindActivity(feed);
            }
        }
    }

    public static class FeedViewHolder {
        public MXAvatarImageView avatar;
        public TextView date;
        public EmojiconTextView content;
        public View container;

        private final ImageView indicator;

        public FeedViewHolder(View convertView) {
            // Each lookup may return null when a layout lacks that id, which is why the bind
            // methods check every field.
            indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_sender_avatar);
            date = (TextView) convertView.findViewById(R.id.tv_create_date);
            content = (EmojiconTextView) convertView.findViewById(R.id.tv_comment_content);

            container = convertView.findViewById(R.id.last_comment_container);
        }

        void bindActivity(Feed feed) {
            if (feed != null) {
                String actorName = NameUtils.getFeedInitial(feed);
                String description = BinderUiUtils.getFeedDescription(feed);
                if (content != null) {
                    // Html.fromHtml turns the tags into a bold actor name followed by the
                    // description.
                    content.setText(Html.fromHtml(String.format("<b>%s</b> %s", actorName, description)));
                }
                if (date != null) {
                    date.setText(UiUtils.formatRelativeDateTime(BinderAppDelegate.getAppContext(),
                            feed.getTimestamp()));
                }
                // For an unmapped type resId is 0 and is still passed to the indicator.
                int resId = getActivityIcon(feed);
                if (indicator != null) {
                    indicator.setImageResource(resId);
                }
            }

        }

        void bindComment(Feed feed) {
            if (feed != null) {
                // If there is no ChatMessage, nothing on the row is rebound.
                ChatMessage chatMessage = feed.getComment();
                if (chatMessage != null) {
                    /**
                     * Avatar Icons
                     */
                    BinderMember commenter = chatMessage.getActor();
                    String path = null;
                    if (commenter != null) {
                        path = commenter.getPicture();
                    }
                    if (avatar != null) {
                        // The picture comes from the message's actor, but the name comes from the
                        // feed's actor. The path stays null when the message has no actor.
                        avatar.setAvatar(path, SortableItem.getFullName(feed.getActor()));
                    }

                    /**
                     * Comment Content
                     */
                    String comment = chatMessage.getText();
                    String actorName = NameUtils.getFeedInitial(feed);
                    // Both parts are HTML-encoded, so markup typed in a comment shows as literal
                    // text. The text is set only when both the name and the comment are non-empty.
                    if (!TextUtils.isEmpty(comment) && !TextUtils.isEmpty(actorName) && content != null) {
                        content.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                                TextUtils.htmlEncode(actorName), TextUtils.htmlEncode(comment))));
                    }

                    if (date != null) {
                        date.setText(UiUtils.formatRelativeDateTime(BinderAppDelegate.getAppContext(), chatMessage.getCreatedTime()));
                    }

                    // Comments can be long-pressed only within 30 minutes of creation
                    if (container != null && System.currentTimeMillis() - chatMessage.getCreatedTime() <= 1800000L) {
                        container.setTag(chatMessage);
                        container.setLongClickable(true);
                        container.setOnLongClickListener(longClickListener);
                    } else {
                        container.setLongClickable(false);
                    }

                }
            }
        }

    }

    /**
     * Sorts ascending by getSortTime, so older entries come first: 100 vs 200 gives -1. A null on
     * either side always gives 1.
     */
    private Comparator<Feed> comparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((Feed) lhs, (Feed) rhs);
        }

        public int compareByTime(Feed lhs, Feed rhs) {
            int result = 1;
            if (lhs != null && rhs != null) {
                long time0 = lhs.getSortTime();
                long time1 = rhs.getSortTime();
                if (time0 == time1) {
                    result = 0;
                } else if (time0 < time1) {
                    result = -1;
                }
            }
            return result;
        }
    };
}
