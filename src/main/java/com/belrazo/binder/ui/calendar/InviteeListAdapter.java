/*
 * Shows a meeting's invitees as a list where each row is a SortableItem wrapping a contact, binder
 * member, user group or similar entity, plus one shared ACTION_ITEM sentinel row that uses its own
 * layout. newView inflates either the action layout or the invitee layout and stores a view holder
 * as the tag, and bindView fills that holder according to the wrapped entity's type. Items come in
 * through setContacts or toggleContact, are matched for lookup and removal by identity, email,
 * subtitle or item id, and are ordered by sortItems. The checkable, roleVisible and
 * selectedPosition fields are read during binding, so a change shows once rows are bound again.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteeListAdapter extends ObjectListAdapter {
    /**
     * Sentinel row that is compared by reference (==) everywhere, so only this exact instance
     * counts as the action row. It wraps no object and is skipped by bindView, getInvitees and the
     * contact matching.
     */
    public static final SortableItem<String> ACTION_ITEM = new SortableItem<String>(null);
    /**
     * The divider is hidden on this row; as an int field it starts at 0, so the first row's
     * divider stays hidden until setSelectedPosition is called.
     */
    private int selectedPosition;
    private boolean checkable = false;
    private boolean roleVisible = false;

    /**
     * Puts the action row first, then admins before non-admins when both items wrap BinderMembers,
     * then the current user before everyone else; all other pairs compare equal. Collections.sort
     * is stable, so equal items keep their insertion order. Example: [plain member, ACTION_ITEM,
     * admin member] sorts to [ACTION_ITEM, admin member, plain member].
     */
    private Comparator<SortableItem<?>> sorter = new Comparator<SortableItem<?>>() {
        @Override
        public int compare(SortableItem<?> u1, SortableItem<?> u2) {
            int result = 0;
            if (u1 == ACTION_ITEM) {
                result = -1;
            } else if (u2 == ACTION_ITEM) {
                result = 1;
            } else {

                Object userObject1 = u1.getObject();
                Object userObject2 = u2.getObject();
                if (userObject1 instanceof BinderMember && userObject2 instanceof BinderMember) {
                    if (((BinderMember) userObject1).isAdmin() && !((BinderMember) userObject2).isAdmin()) {
                        return -1;
                    } else if (!((BinderMember) userObject1).isAdmin() && ((BinderMember) userObject2).isAdmin()) {
                        return 1;
                    }
                }

                // Reached for non-members, or for two members with the same admin flag; this
                // tie-break moves the current user ahead.
                if (isCurrentUser(u1) && !isCurrentUser(u2)) {
                    result = -1;
                } else if (!isCurrentUser(u1) && isCurrentUser(u2)) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            return result;
        }
    };

    public InviteeListAdapter(Context context) {
        super(context);
    }

    public void sortItems() {
        Collections.sort(this.objects, sorter);
    }

    public void setContacts(List<SortableItem<?>> objects) {
        // Every item passed here is marked checked before it is added, so in checkable mode
        // getInvitees returns it until it is unchecked. No duplicate check is made here, unlike
        // toggleContact.
        if (objects != null && objects.isEmpty() != true) {
            for (SortableItem<?> s : objects) {
                s.setChecked(true);
            }
        }
        super.addAll(objects);
    }

    /**
     * Removes the contact when the list holds it, and adds it otherwise.
     */
    public void toggleContact(SortableItem<?> c) {
        // containsContact also matches by email, subtitle or item id, so a different instance
        // describing the same person counts as present.
        if (containsContact(c)) {
            removeContact(c);
        } else {
            super.add(c);
        }
    }

    @Override
    public void remove(Object object) {
        // Sends every removal through removeContact so it matches by email or subtitle and not
        // only by reference; an argument that is not a SortableItem throws ClassCastException.
        removeContact((SortableItem<?>) object);
    }

    @Override
    protected void bindView(View view, final Context context, int position) {
        SortableItem<?> item = (SortableItem<?>) getItem(position);
        InviteeViewHolder holder = (InviteeViewHolder) view.getTag();
        // Set before the action-row check so that every holder, the action row's included, points
        // at the item it currently shows.
        holder.contact = item;
        // The action row's holder has no view references (see newView), so nothing else can be
        // bound for it.
        if (item != ACTION_ITEM) {
            holder.roleView.setVisibility(roleVisible ? View.VISIBLE : View.GONE);
            // Only Contact entities supply a picture URL; every other type passes null as the URL.
            String imageUrl = null;
            Object userObject = item.getObject();
            if (userObject instanceof Contact) {
                imageUrl = ((Contact) userObject).getPicture2x();
            }

            holder.avatarView.setBorderWidth(2);
            String name = null;
            int membersCount = 0;
            boolean isTeam = false;
            // The first matching type wins, so the order of these instanceof checks matters for
            // types that extend one another.
            if (userObject instanceof ContactItem) {
                ContactItem ci = (ContactItem) userObject;
                holder.avatarView.setAvatar(imageUrl, SortableItem.getFullName(ci));
                holder.avatarView.setIndicatorVisible(ci.isOwner()
                        && FeatureChecks.isMeetCollaborationAllowed());
            } else if (userObject instanceof BinderMember) {
                BinderMember member = (BinderMember) userObject;
                // Team members show the team name and the group's member count instead of a
                // person; a null group counts as 0 members.
                if (member.isTeam()) {
                    isTeam = true;
                    name = member.getTeamName();
                    membersCount = member.getGroup() == null ? 0 : member.getGroup().getMembersCount();
                    holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    holder.avatarView.setAvatar(imageUrl, SortableItem.getFullName(member));
                    holder.avatarView.setIndicatorVisible(member.isOwner()
                            && FeatureChecks.isMeetCollaborationAllowed());
                }
                // Role text is set only for BinderMembers: admins show Host, and the others show
                // Pending or Accepted depending on member status. It is visible only when
                // roleVisible is true.
                if (member.isAdmin()) {
                    holder.roleView.setText(String.format("%s", BinderAppDelegate.getBrandedString(R.string.Host)));
                } else {
                    // status 10 is shown as a pending invitation
                    if (member.getMemberStatus() == 10) {
                        holder.roleView.setText(String.format("%s", BinderAppDelegate.getBrandedString(R.string.Pending)));
                    } else {
                        holder.roleView.setText(String.format("%s", BinderAppDelegate.getBrandedString(R.string.Accepted)));
                    }
                }
            } else if (userObject instanceof Contact) {
                holder.avatarView.setAvatar(imageUrl, SortableItem.getFullName((Contact) userObject));
                holder.avatarView.setIndicatorVisible(((Contact) userObject).isOwner()
                        && FeatureChecks.isMeetCollaborationAllowed());
            } else if (userObject instanceof UserGroup) {
                isTeam = true;
                name = ((UserGroup) userObject).getName();
                membersCount = ((UserGroup) userObject).getMembersCount();
                holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else if (userObject instanceof CheckableMember) {
                CheckableMember cm = (CheckableMember) userObject;
                holder.avatarView.setAvatar(imageUrl, SortableItem.getFullName(cm));
                holder.avatarView.setIndicatorVisible(cm.isOwner()
                        && FeatureChecks.isMeetCollaborationAllowed());
            } else {
                holder.avatarView.setAvatar(null, null);
                holder.avatarView.setIndicatorVisible(false);
            }

            holder.avatarView.setIndicatorVisible(false);

            // Team rows (team members and user groups) always show the count line. A count of 0
            // gives empty text rather than a zero label; a count of 3 gives the plural members
            // string for 3.
            if (isTeam) {
                holder.nameView.setText(name);
                holder.countView.setVisibility(View.VISIBLE);
                if (membersCount != 0) {
                    holder.countView.setText(BinderAppDelegate.getAppContext().getResources()
                            .getQuantityString(R.plurals.members, membersCount, membersCount));
                } else {
                    holder.countView.setText("");
                }
            } else {
                // The current user's name gets a branded Me suffix in parentheses.
                if (isCurrentUser(item)) {
                    holder.nameView.setText(item.getDisplayName() + String.format(" (%s)", BinderAppDelegate.getBrandedString(R.string.Me)));
                } else {
                    holder.nameView.setText(item.getDisplayName());
                }
                // The contact subtitle prefers group and title joined by " | ", then either one
                // alone, then the email. For example, group Sales with no title shows just Sales.
                // An Organization reads its own getGroupName.
                if (userObject instanceof Contact) {
                    String groupName;
                    if (userObject instanceof Organization)
                        groupName = ((Organization) userObject).getGroupName();
                    else
                        groupName = ((Contact) userObject).getGroupName();
                    String title = ((Contact) userObject).getTitle();
                    String email = null;

                    if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(title)) {
                        email = String.format("%s | %s", groupName, title);
                    } else if (!TextUtils.isEmpty(groupName)) {
                        email = groupName;
                    } else if(!TextUtils.isEmpty(title)) {
                        email = title;
                    } else {
                        email = ((Contact) userObject).getEmail();
                    }

                    // The subtitle line is hidden when every fallback is empty.
                    if (!TextUtils.isEmpty(email)) {
                        holder.countView.setText(email);
                        holder.countView.setVisibility(View.VISIBLE);
                    } else {
                        holder.countView.setVisibility(View.GONE);
                    }
                }
            }

            // Only the selected row loses its divider; every other row shows one.
            if (position == this.selectedPosition) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // Checkable mode replaces the arrow with a checkbox that mirrors item.isChecked();
            // rows that are not checkable keep the arrow.
            if (this.checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                holder.checkBox.setChecked(item.isChecked());
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only items wrapping a Contact can count as the current user: either isMyself is set or the
     * user id equals the profile owner's.
     */
    private boolean isCurrentUser(SortableItem<?> u) {
        Object userObject = u.getObject();
        return (userObject instanceof Contact
                && (((Contact) userObject).isMyself() ||
                TextUtils.equals(((Contact) userObject).getUserId2(), MyProfileInteractorImpl.getInstance().getOwner().getUserId2())));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        InviteeViewHolder holder = new InviteeViewHolder();
        View view = null;
        // The layout is chosen from the item at this position. The action row's holder keeps every
        // view field null, which is why bindView skips that row.
        if (getItem(position) == ACTION_ITEM) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.tv_member_name);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.roleView = (TextView) view.findViewById(R.id.tv_member_role);
            holder.arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.countView = (TextView) view.findViewById(R.id.tv_team_members_count);
            holder.dividerView = view.findViewById(R.id.view_divide_line);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
        // The tag is set for both layouts, so bindView's cast of getTag always finds a holder.
        view.setTag(holder);
        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Returns a new list that never includes the action row; in checkable mode it holds only
     * checked items. Example: [ACTION_ITEM, A checked, B unchecked] gives [A, B] when not
     * checkable and [A] when checkable.
     */
    public List<SortableItem<?>> getInvitees() {
        List<SortableItem<?>> contacts = new ArrayList<SortableItem<?>>();
        int size = super.getCount();
        for (int i = 0; i < size; i++) {
            SortableItem<?> item = (SortableItem<?>) getItem(i);
            if (this.checkable) {
                if (item != ACTION_ITEM && item.isChecked()) {
                    contacts.add(item);
                }
            } else if (item != ACTION_ITEM) {
                contacts.add(item);
            }
        }
        return contacts;
    }

    public boolean containsContact(SortableItem<?> c) {
        boolean ret = false;
        if (c == null) {
            return false;
        }

        int size = super.getCount();
        // The subtitle serves as the user id when matching.
        String email = c.getEmail();
        String userId = c.getSubtitle();
        String itemId = null;

        // itemId belongs to the argument c, while id below belongs to each list item.
        if (c.getObject() instanceof EntityBase) {
            itemId = ((EntityBase) c.getObject()).getItemId();
        }

        for (int i = 0; i < size; i++) {
            SortableItem<?> item = (SortableItem<?>) getItem(i);
            if (item != null && item != ACTION_ITEM) {
                if (c == item) {
                    ret = true;
                    break;
                }

                String itemEmail = item.getEmail();
                String itemUserId = item.getSubtitle();
                String id = null;

                if (item.getObject() instanceof EntityBase) {
                    id = ((EntityBase) item.getObject()).getItemId();
                }

                // Only the first key that both sides have is compared. If both emails are
                // non-empty and differ, subtitles and item ids are never checked, so the item is
                // not a match even when the subtitles are equal.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(itemEmail)) {
                    if (TextUtils.equals(email, itemEmail)) {
                        ret = true;
                        break;
                    }
                } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(itemUserId)) {
                    if (TextUtils.equals(userId, itemUserId)) {
                        ret = true;
                        break;
                    }
                } else if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(id)) {
                    if (TextUtils.equals(itemId, id)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public void removeContact(SortableItem<?> c) {
        if (c == null) {
            return;
        }

        int size = super.getCount();
        String email = c.getEmail();
        String userId = c.getSubtitle();
        // Removes at most one item, the first match, and breaks right after removing so no shifted
        // index is read. Matching follows containsContact but has no item-id step, so an item that
        // containsContact finds only by item id stays in the list.
        for (int i = 0; i < size; i++) {
            SortableItem<?> item = (SortableItem<?>) getItem(i);
            if (item != null && item != ACTION_ITEM) {
                if (c == item) {
                    super.remove(item);
                    break;
                }
                String itemEmail = item.getEmail();
                String itemUserId = item.getSubtitle();
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(itemEmail)) {
                    if (TextUtils.equals(email, itemEmail)) {
                        super.remove(item);
                        break;
                    }
                } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(itemUserId)) {
                    if (TextUtils.equals(userId, itemUserId)) {
                        super.remove(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Read by both bindView and getInvitees.
     */
    protected void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setRoleVisible(boolean roleVisible) {
        this.roleVisible = roleVisible;
    }

    /**
     * Created once per inflated row in newView and reused on every bind; contact is reassigned on
     * each bind to the row's current item.
     */
    public static class InviteeViewHolder {
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView countView;
        public TextView roleView;
        public ImageView arrowView;
        public View dividerView;
        public CheckBox checkBox;
        public SortableItem<?> contact;
    }
}
