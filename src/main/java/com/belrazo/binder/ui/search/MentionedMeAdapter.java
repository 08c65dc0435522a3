/*
 * Backs an expandable list of feeds grouped by calendar day: each group is one day drawn as a date
 * header, and its children are that day's feed rows. Callers pass a map from day to feeds and a
 * separate list that fixes the group order. Every lookup goes through the list first, then the
 * map. The adapter keeps the caller's collections by reference, so removeFeed edits those same
 * objects. Group views also force their group open each time they are drawn.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionedMeAdapter extends BaseExpandableListAdapter {
    /**
     * Maps each day key to that day's feeds. A key here that is absent from dates is never shown,
     * because groups are reached only through dates.
     */
    private Map<Date, List<FeedWrapper>> feedsByDate;
    /**
     * Sets the group order, so index i is group i. setItems and removeFeed keep each entry paired
     * with a map key.
     */
    private List<Date> dates;
    /**
     * Year-month-day pattern with zero-padded fields, used only for the group headers.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int getGroupCount() {
        // This is zero before setItems has run, so the list draws nothing until data arrives.
        return null == dates ? 0 : dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Falls back to 0 when data is unset, the day at that index is null, or the day has no map
        // entry.
        int num = 0;
        if (null != dates && null != feedsByDate) {
            Date date = dates.get(groupPosition);
            if (null != date) {
                List<FeedWrapper> feeds = feedsByDate.get(date);
                if (null != feeds) {
                    num = feeds.size();
                }
            }
        }
        return num;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null == dates ? null : dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null in the same cases where getChildrenCount returns 0, and getChildView skips
        // binding when it does.
        Object child = null;
        if (null != dates && null != feedsByDate) {
            Date date = dates.get(groupPosition);
            if (null != date) {
                List<FeedWrapper> feeds = feedsByDate.get(date);
                if (null != feeds) {
                    child = feeds.get(childPosition);
                }
            }
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0. hasStableIds returns false, so the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The section layout's root must be a TextView, because it is cast to one below.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mentioned_me_section_view, null);
        }
        // After the header text is set, the group is expanded on every draw. The fragment's group
        // click handler returns true, so days stay open and cannot be collapsed.
        Date date = (Date) getGroup(groupPosition);
        if (null != date) {
            ((TextView) convertView).setText(DATE_FORMAT.format(date));
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A newly inflated row gets a holder that caches its three child views. A recycled row
        // reuses the holder from its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mentioned_me, null);
            FeedViewHolder viewHolder = new FeedViewHolder();
            viewHolder.avatar = (MXAvatarImageView) convertView
                .findViewById(R.id.avatar);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }

        FeedViewHolder viewHolder = (FeedViewHolder) convertView.getTag();
        FeedWrapper feed = (FeedWrapper) getChild(groupPosition, childPosition);
        if (null != feed) {
            bindAvatar(viewHolder, feed);
            Feed feedObj = feed.getFeed();
            if (null != feedObj) {
                ChatMessage message;
                // Text comes from the comment, then the task, then the page comment. A missing
                // message or text becomes "", so a recycled row never keeps the previous row's text.
                if (feedObj.isComment()) {
                    message = feedObj.getComment();
                } else if (feedObj.isTask()) {
                    message = feedObj.getTodoComment();
                } else {
                    message = feedObj.getPageComment();
                }
                String msgText = null;
                if (null != message) {
                    msgText = message.getText();
                }
                if (null == msgText) {
                    msgText = "";
                }
                viewHolder.content.setText(msgText);

                // Skipped when the row has no title view.
                if (null != viewHolder.title) {
                    // Joins the actor name, creation time and feed title with a bullet padded by
                    // two spaces on each side. The time flags add the time-format flag from
                    // UiUtils to capitalized AM/PM and time display.
                    String title = String.format("%s  \u2022  %s  \u2022  %s", FeedTextUtils.getFeedActorName(feedObj),
                        DateUtils.formatDateTime(parent.getContext(), feedObj.getCreatedTime(), UiUtils.getTimeFormatFlag(parent.getContext()) | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME),
                        BinderUiUtils.getFeedTitle(feedObj));
                    viewHolder.title.setText(title);
                }
            }

        }
        return convertView;
    }

    /**
     * Fills the avatar from the feed's actor and tags the avatar view with the wrapper. The
     * picture path stays null when the feed or actor is missing. The online indicator shows only
     * when the actor is online and meet collaboration is allowed.
     */
    private void bindAvatar(FeedViewHolder viewHolder, FeedWrapper feed) {
        if (null != viewHolder.avatar) {
            viewHolder.avatar.setTag(feed);
            Feed feedObj = feed.getFeed();
            BinderMember actor = null;
            if (null != feedObj) {
                actor = feedObj.getActor();
            }
            String avatarPath = null;
            if (null != actor) {
                avatarPath = actor.getPicture();
            }
            // The background is reset on every bind, so a recycled row starts from the standard
            // avatar background.
            viewHolder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
            viewHolder.avatar.setAvatar(avatarPath, NameUtils.getNameInitials(actor));
            if (null != actor) {
                viewHolder.avatar.setIndicatorVisible(actor.isOnline() && FeatureChecks.isMeetCollaborationAllowed());
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes the given wrapper from every day list that holds it, using the list's equals-based
     * remove. A day whose list becomes empty through this call is dropped from both the map and
     * the order list, so later group indexes shift down. No redraw happens here, so callers must
     * call notifyDataSetChanged afterwards, as the fragment does.
     */
    public void removeFeed(FeedWrapper feed) {
        if (null != feedsByDate && null != dates) {
            Iterator<Date> itor = dates.iterator();
            while (itor.hasNext()) {
                Date date = itor.next();
                if (null != date) {
                    List<FeedWrapper> feeds = feedsByDate.get(date);
                    if (null != feeds) {
                        boolean remove = feeds.remove(feed);
                        if (remove && feeds.isEmpty()) {
                            feedsByDate.remove(date);
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException from changing dates during the loop.
                            itor.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the given collections by reference and replaces null with empty ones, so counts come
     * out as 0. It then redraws the list.
     */
    public void setItems(Map<Date, List<FeedWrapper>> feedsByDate, List<Date> sections) {
        this.feedsByDate = feedsByDate;
        if (null == this.feedsByDate) {
            this.feedsByDate = new HashMap<>();
        }

        this.dates = sections;
        if (null == this.dates) {
            this.dates = new ArrayList<>();
        }

        super.notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views, stored in the row's tag. avatar and title are null-checked
     * before use.
     */
    public static class FeedViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }
}
