/*
 * Draws a list of meeting members into a LinearLayout supplied by the caller, asking an
 * InviteeListAdapter for one view per item and rebuilding the container whenever the contents
 * change. setMembers, addInvitees and removals all update the adapter, re-sort it and then call
 * refreshViews, so the adapter holds the list and the container only mirrors it. A tap toggles a
 * check box in check mode, passes the special action row to the listener, or opens a profile
 * screen. A long press offers a Remove menu. Nothing is drawn until setContainer supplies the
 * layout.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.UserProfileCallback;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.binderselect.ContactProfileFragment;
import com.belrazo.binder.ui.binderselect.ProfileFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MemberListView implements View.OnClickListener, View.OnLongClickListener {
    protected Context context;
    protected LinearLayout listContainer;
    protected InviteeListAdapter adapter;
    /**
     * Controls whether item views get the long-click remove menu. It is read only when views are
     * built, so a change takes effect on the next refreshViews.
     */
    protected boolean inviteEnabled;
    /**
     * Type 2 shows member roles and counts one fewer participant in the usage limit check; no
     * other value changes behaviour here.
     */
    private int memberType = 0;
    /**
     * In check mode, taps toggle a check box instead of opening profiles, and long presses never
     * show the remove menu.
     */
    private boolean checkBoxEnabled = false;
    protected OnMemberActionListener listener;

    public MemberListView(Context context, int type, OnMemberActionListener listener) {
        this.inviteEnabled = true;
        initialize(context, type, false, listener);
    }

    public MemberListView(Context context, int type, boolean checkEnabled, OnMemberActionListener listener) {
        this.inviteEnabled = true;
        initialize(context, type, checkEnabled, listener);
    }

    /**
     * Both constructors run this, so the adapter exists from construction on, before any member
     * list arrives.
     */
    private void initialize(Context context, int type, boolean checkEnabled, OnMemberActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.adapter = new InviteeListAdapter(context);
        this.memberType = type;
        this.checkBoxEnabled = checkEnabled;
        adapter.setCheckable(this.checkBoxEnabled);
        if (this.memberType == 2) {
            adapter.setRoleVisible(true);
        }
    }

    /**
     * Only switching to type 2 touches the adapter; switching away from it leaves role display as
     * it was.
     */
    public void setMemberType(int type) {
        this.memberType = type;
        if (this.memberType == 2) {
            adapter.setRoleVisible(true);
        }
    }

    /**
     * Stores the layout and at once draws whatever the adapter already holds; before this call,
     * refreshViews draws nothing.
     */
    public void setContainer(LinearLayout container) {
        listContainer = container;
        refreshViews();
    }

    public void setMembers(List<SortableItem<?>> invitees, boolean isMeetOwner) {
        // Must be set before refreshViews so that newly built item views get, or lack, the
        // long-click handler.
        inviteEnabled = isMeetOwner;
        if (adapter != null) {
            // Clears the adapter and recycles the old child views before loading, so the new list
            // replaces the old one instead of merging with it.
            adapter.clear();
            UiUtils.recycleViewTree(listContainer);
            // A null list is treated as empty, which leaves only the action row for an owner or
            // nothing otherwise.
            if (invitees == null) {
                invitees = new ArrayList<>();
            }
            adapter.setContacts(invitees);
            if (isMeetOwner) {
                // For owners the shared ACTION_ITEM row is toggled into the adapter;
                // onItemSelected sends taps on it to the listener instead of treating it as a
                // contact.
                adapter.toggleContact(InviteeListAdapter.ACTION_ITEM);
            }
            adapter.sortItems();
            refreshViews();
        }
    }

    private void refreshViews() {
        if (adapter != null && listContainer != null) {
            // Views are rebuilt from scratch on every change, so each child's index in the
            // container equals its adapter position.
            listContainer.removeAllViews();
            int count = adapter.getCount();
            // Marks the last position as selected; with an empty adapter this is -1.
            adapter.setSelectedPosition(count - 1);
            for (int i = 0; i < count; i++) {
                addItemView(i);
            }
        }
    }

    private void addItemView(int position) {
        if (adapter != null) {
            int count = adapter.getCount();
            if (position < 0 || position >= count) {
                return;
            }

            // No view is reused: a null convert view is passed for every position.
            View itemView = adapter.getView(position, null, listContainer);
            itemView.setOnClickListener(this);
            //long click offers removal, so it is only wired when inviting is enabled
            if (inviteEnabled) {
                itemView.setOnLongClickListener(this);
            }
            listContainer.addView(itemView, listContainer.getChildCount());
        }
    }

    public boolean addInvitees(List<SortableItem<?>> invitees) {
        boolean retVal = false;
        if (invitees != null && !invitees.isEmpty() && adapter != null) {
            // The limit is checked against the current size plus every incoming item, before
            // duplicates are filtered out; for example, 5 existing plus 3 incoming with 1
            // duplicate are checked as 8.
            final int current = adapter.getInvitees().size();
            // If the limit would be exceeded, nothing is added and false is returned.
            if (!exceedsMemberLimit(invitees.size() + current)) {
                List<SortableItem<?>> newInvitees = new ArrayList<>(); //Avoid the duplicate contacts
                for (SortableItem<?> invitee : invitees) {
                    if (adapter != null && !adapter.containsContact(invitee)) {
                        newInvitees.add(invitee);
                    }
                }
                // Only items the adapter does not already contain are passed on; the method still
                // returns true when every incoming item was a duplicate.
                adapter.setContacts(newInvitees);
                adapter.sortItems();
                refreshViews();
                retVal = true;
            }
        }
        return retVal;
    }

    // member type 2 leaves one user out of the count
    private boolean exceedsMemberLimit(final int participantCount) {
        // With type 2, 10 participants are checked as 9; other types pass the count unchanged.
        return UsageLimits.isSessionUsersExceeded(true,
            (memberType == 2) ? (participantCount - 1) : participantCount);
    }

    /**
     * A Contact is first offered to external profile handlers, and if any handler took it no
     * screen opens; after that, the profile page feature flag gates every branch.
     */
    private void openContactProfile(View view, SortableItem<?> contact) {
        if (contact != null) {
            Object member = contact.getObject();
            if (member instanceof Contact && notifyMemberProfile((Contact) member)) {
                return;
            }
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                return;
            }
            Bundle bundle = new Bundle();
            // Groups and team BinderMembers share one path: both resolve to a UserGroup whose ids
            // open TeamDetailsFragment read-only, and a team member without a group opens nothing.
            if (member instanceof UserGroup || (member instanceof BinderMember && ((BinderMember) member).isTeam())) {
                UserGroup userGroup;
                if (member instanceof BinderMember) {
                    userGroup = ((BinderMember) member).getGroup();
                } else {
                    userGroup = (UserGroup) member;
                }

                if (userGroup != null) {
                    EntityVO entityVO = new EntityVO();
                    entityVO.setObjectId(userGroup.getObjectId());
                    entityVO.setItemId(userGroup.getItemId());
                    bundle.putParcelable("vo", Parcels.wrap(entityVO));
                    bundle.putBoolean("read_only", true);

                    UiUtils2.startActivityWithTagAndBack(context, Navigator.getActivityClass(8), TeamDetailsFragment.class.getName(), bundle,
                        "team_profile_fragment", false);
                }
            } else if (member instanceof Contact) {
                EntityVO entityVO = new EntityVO();
                entityVO.setObjectId(((Contact) member).getObjectId());
                entityVO.setItemId(((Contact) member).getItemId());
                bundle.putParcelable("vo", Parcels.wrap(entityVO));

                UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(8), ProfileFragment.class.getName(), bundle);
            } else if (member instanceof ContactItem) {
                // For a ContactItem the ids come from contact.getUser() rather than from the item,
                // and show_remove_from_contacts is passed as false.
                Contact userProfileObject = contact.getUser();
                if (userProfileObject != null) {
                    EntityVO entityVO = new EntityVO();
                    entityVO.setObjectId(userProfileObject.getObjectId());
                    entityVO.setItemId(userProfileObject.getItemId());
                    bundle.putParcelable("vo", Parcels.wrap(entityVO));
                    bundle.putBoolean("show_remove_from_contacts", false);

                    UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(8), ContactProfileFragment.class.getName(), bundle);
                }
            }
        }
    }

    /**
     * Handles taps for onClick. The view's tag must hold the InviteeViewHolder; a view without one
     * is ignored.
     */
    protected void onItemSelected(View view) {
        if (listContainer != null) {
            InviteeListAdapter.InviteeViewHolder holder = (InviteeListAdapter.InviteeViewHolder) view.getTag();
            if (holder != null) {
                if (holder.contact == InviteeListAdapter.ACTION_ITEM) {
                    if (listener != null)
                        listener.onItemClick(view);
                } else if (adapter != null) {
                    if (checkBoxEnabled) {
                        // Only checking is limited: an unchecked item is tested against the
                        // current invitees plus one, while unchecking always goes ahead.
                        if (!holder.checkBox.isChecked()) {
                            int current = adapter.getInvitees().size() + 1;
                            if (exceedsMemberLimit(current)) {
                                return;
                            }
                        }
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        // The model's checked flag is copied from the check box after the toggle,
                        // so the two stay in step.
                        holder.contact.setChecked(holder.checkBox.isChecked());
                    } else if (holder.contact != null) {
                        openContactProfile(view, holder.contact);
                    }

                }
            }
        }
    }

    /**
     * check if there is any user profile event listener set, call it if any
     */
    public boolean notifyMemberProfile(Contact member) {
        boolean ret = false;
        if (member != null) {
            UserProfileCallback aCallback = MeetUiSettings.getUserProfileCallback();
            if (aCallback != null) {
                aCallback.onProfileEvent(member.getUniqueId(), null);
                ret = true;
            }
            // The two handlers are tried independently, so a member may reach both the global
            // callback and the chat session listener; true means at least one of them ran.
            ChatSessionImpl currentChatSession = ChatClientImpl.getInstance().getChatSession();
            if (currentChatSession != null && currentChatSession.getMemberProfileActionListener() != null) {
                currentChatSession.getMemberProfileActionListener().onAction(null, new User(member));
                ret = true;
            }
        }
        return ret;
    }

    private void showRemoveMenu(View anchorView, final SortableItem<?> contact) {
        PopupMenu menu = new PopupMenu(context, anchorView);
        // The single entry uses R.string.Remove both as its item id and as its label, which is
        // what the id comparison below matches.
        menu.getMenu().add(0, R.string.Remove, 0, R.string.Remove);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.string.Remove == id) {
                    removeMember(contact);
                }
                return false;
            }
        });
        menu.show();
    }

    private void removeMember(SortableItem<?> contact) {
        // The listener hears about the removal before the adapter toggles the contact and the list
        // is re-sorted and rebuilt.
        if (listener != null) {
            listener.onContactRemoved(contact);
        }
        adapter.toggleContact(contact);
        adapter.sortItems();
        refreshViews();
    }

    @Override
    public void onClick(View view) {
        onItemSelected(view);
    }

    /**
     * Never offers removal in check mode. When no menu is shown, returning false leaves the long
     * press unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (checkBoxEnabled)
            return false;

        if (listContainer != null) {
            InviteeListAdapter.InviteeViewHolder holder = (InviteeListAdapter.InviteeViewHolder) view.getTag();
            // The action row, views without a holder and holders without a contact never get a
            // menu.
            if (holder != null && holder.contact != InviteeListAdapter.ACTION_ITEM && holder.contact != null) {
                Object member = holder.contact.getObject();
                boolean isMyself = false;
                if (member instanceof Contact) {
                    isMyself = ((Contact) member).isMyself();
                    if (!isMyself) {
                        // A Contact counts as myself when flagged or when its user id is the owner's.
                        isMyself = TextUtils.equals(((Contact) member).getUserId2(), MyProfileInteractorImpl.getInstance().getOwner().getUserId2());
                    }
                }
                boolean isTeam = false;
                if (member instanceof BinderMember) {
                    isTeam = ((BinderMember) member).isTeam();
                }
                // Anything that is not a Contact can be removed. My own Contact gets a menu only
                // if it is also a team or a UserGroup.
                if (!(member instanceof Contact) || ((!isMyself) || (isMyself && isTeam) || (member instanceof UserGroup))) {
                    showRemoveMenu(view, holder.contact);
                    // Returning true consumes the long press so it is not also handled as a click.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callbacks from the list: onItemClick fires for taps on the action row, and onContactRemoved
     * fires just before a removed contact is toggled in the adapter.
     */
    interface OnMemberActionListener {
        void onItemClick(View view);

        void onContactRemoved(SortableItem<?> contact);
    }

    public List<SortableItem<?>> getMembers() {
        // The constructors always create the adapter, so after construction this returns the
        // adapter's invitee list.
        return adapter != null ? adapter.getInvitees() : null;
    }
}
