/*
 * Shows the chosen invitees as a row of tappable avatars with names, inside a layout inflated from
 * invited_members. addMember picks how to draw each item from the type of its wrapped object, and
 * every new avatar is inserted at the front of the row. A tap removes the avatar, hides the
 * keyboard and then tells the listener. removeMember finds an item's view by comparing view tags
 * by identity.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class InvitedMembersView extends LinearLayout {

    private Context context;

    private InvitedMembersView.OnMemberClickListener listener;

    private LinearLayout avatarContainer;


    public interface OnMemberClickListener {
        void onMemberClick(SortableItem member);
    }

    public InvitedMembersView(Context context) {
        super(context);
        init(context);
    }

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnMemberViewListener(InvitedMembersView.OnMemberClickListener listener) {
        this.listener = listener;
    }

    public ViewGroup getAvatarContainer() {
        return avatarContainer;
    }

    /**
     * Only items with a non-empty display name get an avatar; otherwise nothing is added and null
     * is returned. The item becomes the tag of both the child view and the image, which
     * findAvatarView relies on.
     */
    private MXAvatarImageView addMemberAvatar(String picUrl, String initials, Object tag, boolean withBorder) {
        MXAvatarImageView avatar = null;
        if (tag != null) {
            final SortableItem info = (SortableItem)tag;
            String displayName = info.getDisplayName();
            if(!TextUtils.isEmpty(displayName)) {
                View childView = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
                avatar = (MXAvatarImageView) childView.findViewById(R.id.iv_avatar);
                if(!withBorder) {
                    avatar.setBorderWidth(0);
                    avatar.setCornerRadius(0);
                }
                avatar.setTag(tag);
                childView.setTag(tag);
                // The view is removed before the listener is called, so the strip is already
                // updated when the presenter's removeContact runs.
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAvatarView(v);
                        UiUtils.hideKeyboard(getContext(), v);
                        if(listener != null) {
                            listener.onMemberClick(info);
                        }
                    }
                });
                avatar.setAvatar(picUrl, initials);

                TextView nameView = (TextView) childView.findViewById(R.id.tv_name);
                nameView.setText(displayName);

                // Index 0 puts the newest invitee first. The margin is set after addView because a
                // child inflated with no parent gets its layout params only when added; the value
                // is in pixels.
                avatarContainer.addView(childView, 0);
                LinearLayout.LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
                layoutParams.rightMargin = 10;
            }
        }

        return avatar;
    }

    /**
     * Works like addMemberAvatar but draws a drawable resource, shows the initials argument as the
     * name, and adds an avatar even when that text is empty.
     */
    private MXAvatarImageView addDefaultAvatar(int defaultTeamAvatar, String initials, Object tag, boolean withBorder) {
        MXAvatarImageView avatar = null;
        if (tag != null) {
            final SortableItem info = (SortableItem)tag;

            View childView = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
            avatar = (MXAvatarImageView) childView.findViewById(R.id.iv_avatar);
            if(!withBorder) {
                avatar.setBorderWidth(0);
                avatar.setCornerRadius(0);
            }
            avatar.setTag(tag);
            childView.setTag(tag);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAvatarView(v);

                    UiUtils.hideKeyboard(getContext(), v);

                    if(listener != null) {
                        listener.onMemberClick(info);
                    }
                }
            });
            avatar.setAvatarPictureResource(defaultTeamAvatar);
            TextView nameView = (TextView) childView.findViewById(R.id.tv_name);
            nameView.setText(initials);
            avatarContainer.addView(childView, 0);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            layoutParams.rightMargin = 10;
        }

        return avatar;
    }

    /**
     * A Contact gets its picture and initials with a border, and a UserGroup gets the team
     * drawable labelled with its display name. ContactInfo2 and InviteeInfo get initials only,
     * with no border or corner radius, and any other object type is ignored.
     */
    public void addMember(SortableItem child) {
        Object member = child.getObject();
        if (member instanceof Contact) {
            addMemberAvatar(((Contact)member).getPicture(), NameUtils.getNameInitials((Contact)member), child, true);
        } else if (member instanceof UserGroup) {
            addDefaultAvatar(R.drawable.mx_team_avatar, child.getDisplayName(), child, true);
        } else if (member instanceof ContactInfo2) {
            String name = ((ContactInfo2)member).getName();
            addMemberAvatar(null, NameUtils.getInitials(name, null), child, false);
        } else if (member instanceof InviteeInfo) {
            String name = ((InviteeInfo)member).getName();
            addMemberAvatar(null, NameUtils.getInitials(name, null), child, false);
        }
    }

    /**
     * Nothing happens if the item has no view, for example when a tap has already removed its
     * avatar.
     */
    public void removeMember(SortableItem tag) {
        View child = findAvatarView(tag);
        if(child != null) {
            removeAvatarView(child);
        }
    }

    private void removeAvatarView(View v) {
        if (avatarContainer != null) {
            avatarContainer.removeView(v);
        }
    }

    /**
     * Matching is by reference, so only the exact SortableItem instance passed to addMember finds
     * its view.
     */
    private View findAvatarView(SortableItem tag) {
        if (tag == null) return null;
        int count = avatarContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = avatarContainer.getChildAt(i);
            if (child != null) {
                SortableItem t = (SortableItem) child.getTag();
                if (t == tag) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Inflates into this view itself and keeps the inner container; both constructors call this
     * before any member can be added.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.invited_members, this);

        avatarContainer = (LinearLayout) super.findViewById(R.id.layout_avatar);
    }
}
