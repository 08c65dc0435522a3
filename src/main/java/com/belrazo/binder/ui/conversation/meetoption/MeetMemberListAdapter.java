/*
 * Backs a list of selectable meeting participants. Each is a SortableItem wrapping a contact,
 * binder member, user group or checkable member, and a shared INVITE_ITEM row is added when the
 * invite feature flag is on. The invite row is added in the constructor and again after clear; it
 * sorts last, has its own view type and is left out of getSelectedItems and isAllSelected. Rows
 * keep a ViewHolder in the view tag, built in newView and filled in bindView. Selection is stored
 * as the checked flag on each item, and most of the methods that walk the items hold the base
 * class lock.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MeetMemberListAdapter extends ObjectListAdapter<SortableItem<?>> {
    /**
     * A sentinel row, recognized throughout by identity rather than by content.
     */
    public static final SortableItem<String> INVITE_ITEM = new SortableItem<String>(null);
    private Comparator<SortableItem<?>> comparator = new Comparator<SortableItem<?>>() {
        @Override
        public int compare(SortableItem<?> lhs, SortableItem<?> rhs) {
            // The invite sentinel sorts after every other item. Other items compare by display
            // name, and count as equal if either name is null; e.g. "Bo" and "Al" end up with "Al"
            // first.
            if (lhs == INVITE_ITEM) {
                return 1;
            } else if (rhs == INVITE_ITEM) {
                return -1;
            } else {
                String lhsName = lhs.getDisplayName();
                String rhsName = rhs.getDisplayName();
                if (lhsName != null && rhsName != null) {
                    return lhsName.compareTo(rhsName);
                }
            }
            return 0;
        }

    };

    private class ViewHolder {
        public MXAvatarImageView avatarView;
        public CheckBox checkBox;
        public TextView nameView;
    }

    public MeetMemberListAdapter(Context context) {
        super(context);
        // With the flag enabled, the invite row is the only starting item.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(INVITE_ITEM);
        }
    }

    public List<SortableItem<?>> getSelectedItems() {
        synchronized (lock) {
            List<SortableItem<?>> items = new ArrayList<>();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                SortableItem<?> item = super.getItem(i);
                // Skips null entries and the invite row and keeps the current list order.
                if (item != null && item != INVITE_ITEM && item.isChecked()) {
                    items.add(item);
                }
            }
            return items;
        }
    }

    public void sortItems() {
        // Uses the comparator above, which moves the invite row to the end.
        super.sort(comparator);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SortableItem<?> user = getItem(position);
        // The invite row hides and unchecks its box and shows a fixed icon, label and colour. The
        // other branch sets visibility, colour and checked state itself, so a reused row shows
        // nothing stale.
        if (user == INVITE_ITEM) {
            holder.avatarView.setAvatarPictureResource(R.drawable.common_cell_add);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.nameView.setText(R.string.Invite);
            holder.nameView.setTextColor(BinderAppDelegate.getColor(R.color.invite_text_color));
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            Object userObject = user.getObject();
            // The avatar depends on the wrapped type: a URL plus full name for contacts, non-team
            // binder members and checkable members, a team drawable for teams and groups, and an
            // empty avatar for anything else.
            if (userObject instanceof ContactItem) {
                String url = ((ContactItem) userObject).getPicture2x();
                holder.avatarView.setAvatar(url, SortableItem.getFullName((ContactItem) userObject));
            } else if (userObject instanceof BinderMember) {
                // Only binder members get a border, of width 1 in opaque light grey.
                holder.avatarView.setBorder(1, 0xFFDDDDDD);
                if (((BinderMember) userObject).isTeam()) {
                    holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    String url = ((BinderMember) userObject).getPicture2x();
                    holder.avatarView.setAvatar(url, SortableItem.getFullName((BinderMember) userObject));
                }
            } else if (userObject instanceof UserGroup) {
                holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else if (userObject instanceof CheckableMember) {
                String url = ((CheckableMember) userObject).getPicture2x();
                holder.avatarView.setAvatar(url, SortableItem.getFullName((CheckableMember) userObject));
            } else {
                holder.avatarView.setAvatar(null, null);
            }

            holder.nameView.setTextColor(Color.BLACK);
            holder.nameView.setText(user.getDisplayName());
            holder.checkBox.setChecked(user.isChecked());
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int view_type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated with a null parent, so applyRowHeight has to supply its layout
        // params.
        View convertView = inflater.inflate(R.layout.row_meet_member, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_member_avatar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_indicator);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);

        convertView.setTag(holder);
        applyRowHeight(context, convertView);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        SortableItem<?> user = getItem(position);
        // Returns type 1 for the invite row and 0 for everything else, matching the count of 2
        // below.
        return user == INVITE_ITEM ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Whether the same item, or one with the same email or user id, is already in the list.
     */
    public boolean containsUser(SortableItem<?> user) {
        // A match is the same object, or failing that the same non-empty email. Only when the
        // given user has no email is a matching non-empty subtitle used. For example, a user with
        // both an email and subtitle s1 does not match an entry that shares only s1. A null user
        // returns false.
        if (user != null) {
            int count = super.getCount();
            // candidate starts as user only so its email and subtitle can be read before the loop
            // reuses the variable.
            SortableItem<?> candidate = user;
            String email = candidate.getEmail();
            String userId = candidate.getSubtitle();
            for (int i = 0; i < count; i++) {
                candidate = getItem(i);
                if (candidate == null) {
                    continue;
                }
                if (user == candidate) {
                    return true; // Identical objects
                }
                String candidateEmail = candidate.getEmail();
                String candidateUserId = candidate.getSubtitle();
                if (!TextUtils.isEmpty(email)) {
                    if (TextUtils.equals(email, candidateEmail)) {
                        return true; // Same emails
                    }
                } else if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, candidateUserId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Select all the things.
     *
     */
    public void selectAll() {
        synchronized (lock) {
            // Checks every item, the invite row included, and notifies only when the adapter's
            // notify-on-change flag is set.
            for (SortableItem<?> item : objects) {
                item.setChecked(true);
            }
            if (super.getNotifyOnChange()) {
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deselect all the things.
     *
     */
    public void deselectAll() {
        synchronized (lock) {
            for (SortableItem<?> item : objects) {
                item.setChecked(false);
            }
            // Unlike selectAll, this notifies regardless of the notify-on-change flag.
            super.notifyDataSetChanged();
        }
    }

    /**
     * If all the things are selected.
     *
     * @return True if all selected, false otherwise
     */
    public boolean isAllSelected() {
        synchronized (lock) {
            for (SortableItem<?> item : objects) {
                // The invite row's state is ignored, so an empty list, or one holding only the
                // invite row, counts as all selected.
                if (!item.isChecked() && item != INVITE_ITEM) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Removes the first item wrapping the given user object.
     */
    public boolean removeUser(Object user) {
        // Matches on the identity of the wrapped object, removes at most one entry, takes no lock
        // and does not notify the adapter.
        if (objects != null) {
            Iterator<SortableItem<?>> itor = objects.iterator();
            while (itor.hasNext()) {
                SortableItem<?> candidate = itor.next();
                if (candidate == null) {
                    continue;
                }
                if (candidate.getObject() == user) {
                    itor.remove();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        // Adds the invite row back, so clearing leaves the list as the constructor built it.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(INVITE_ITEM);
        }
    }

    private void applyRowHeight(Context context, View convertView) {
        int height;
        float density = UiUtils2.getDisplayDensity(context);
        if (UiUtils.isTablet(context)) {
            // The row height is the second entry of Constants.thumbSize92, scaled by display
            // density and truncated to int; e.g. a density of 1.5 multiplies it by 1.5.
            height = (int) (Constants.thumbSize92[1] * density);
        } else {
            height = (int) (Constants.thumbSize92[1] * density);
        }

        convertView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
