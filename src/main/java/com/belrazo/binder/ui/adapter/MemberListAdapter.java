/*
 * Shows binder members as list rows, alongside two sentinel entries that get their own layouts and
 * no data binding. newView picks a layout by comparing the item with the sentinels and stores a
 * MemberViewHolder as the view's tag. bindView reads that tag back and fills avatar, name, info
 * line, role and divider. sortMembers reorders the inherited objects list with the comparator
 * below. Two setters hold state that bindView reads: memberType decides whether roles show, and
 * lastPosition decides which row loses its divider.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Collections;
import java.util.Comparator;

public class MemberListAdapter extends ObjectListAdapter<BinderMember> {

    /**
     * Sentinels are recognised only by reference (==), so callers must insert these exact
     * instances. A separate BinderMember with the same content is treated as an ordinary member.
     */
    public final static BinderMember ACTION_BAR_ITEM = new BinderMember();
    public final static BinderMember SEE_ALL_ITEM = new BinderMember();

    /**
     * Defaults to 0, so until setLastPosition is called the row at position 0 is the one drawn
     * without a divider.
     */
    private int lastPosition;
    /**
     * Only the value 1 makes bindView show the role label. Any other value, including the default
     * 0, hides it.
     */
    private int memberType;
    /**
     * Sentinel rows get a holder with only member filled in; their view fields stay null because
     * newView looks them up only for member rows.
     */
    public static class MemberViewHolder {
        public MXAvatarImageView avatar;
        public TextView name;
        public TextView role;
        public TextView teamCount;
        public ImageView arrow;
        public View divider;
        public BinderMember member;

    }

    public MemberListAdapter(Context context) {
        super(context);
    }

    public void setMemberType(int type) {
        this.memberType = type;
    }

    /**
     * Sorts the list in place. Collections.sort is stable, so members the comparator calls equal
     * keep their earlier relative order.
     */
    public void sortMembers() {
        Collections.sort(objects, comparator);
    }

    // Action bar row first, see-all row last; then owners, the current user and other members
    // before teams and bots, each group ordered by display name.
    private Comparator<BinderMember> comparator = new Comparator<BinderMember>() {

        @Override
        public int compare(BinderMember lhs, BinderMember rhs) {
            return compareMembers(lhs, rhs);
        }

        // Check order matters. A sentinel paired with any other item is decided before isOwner or
        // getDisplayName is consulted. Owner outranks myself, so a member who is both is placed by
        // the owner rule.
        public int compareMembers(BinderMember lhs, BinderMember rhs) {
            if(lhs == ACTION_BAR_ITEM && rhs != ACTION_BAR_ITEM) {
                return -1;
            }
            if(lhs != ACTION_BAR_ITEM && rhs == ACTION_BAR_ITEM) {
                return 1;
            }
            if(lhs == SEE_ALL_ITEM && rhs != SEE_ALL_ITEM) {
                return 1;
            }
            if(lhs != SEE_ALL_ITEM && rhs == SEE_ALL_ITEM) {
                return -1;
            }
            if(lhs.isOwner() && !rhs.isOwner()) {
                return -1;
            }
            if(!lhs.isOwner() && rhs.isOwner()) {
                return 1;
            }
            if(lhs.isMyself() && !rhs.isMyself()) {
                return -1;
            }
            if(!lhs.isMyself() && rhs.isMyself()) {
                return 1;
            }
            // Teams and bots go after plain members. When both sides are teams or bots, or neither
            // is, the order falls through to the name comparison. For example, a team named
            // "Alpha" against a plain member "Zed" returns 1, so Zed comes first.
            if(lhs.isTeam() || lhs.isBot()) {
                if(!rhs.isTeam() && !rhs.isBot()) {
                    return 1;
                }
            } else if(rhs.isTeam() || rhs.isBot()) {
                return -1;
            }
            // Ignoring case, "anna" and "Anna" compare as 0 and stay in their prior order.
            return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
        }
    };

    @Override
    protected void bindView(View view, Context context, int position) {
        BinderMember user = getItem(position);
        MemberViewHolder holder = (MemberViewHolder)view.getTag();
        holder.member = user;
        // A sentinel row stores its member in the holder and returns before any of the member-only
        // view fields are touched.
        if(user == ACTION_BAR_ITEM){
            return;
        }
        if(user == SEE_ALL_ITEM){
            return;
        }
        // Made visible on every bind because the same row view can be bound again, and the role
        // branch below may have set it to GONE earlier.
        holder.role.setVisibility(View.VISIBLE);
        String avatar = null;
        if(user != null) {
            avatar = user.getPicture2x();
        }
        holder.avatar.setBorderWidth(2);
        // Teams and bots always draw at full opacity with the team drawable. The arrow is made
        // INVISIBLE, so it keeps its space. The count line shows only when a group exists:
        // getMembersCount 3 selects the plural form of the members resource and fills it with 3.
        if(user.isTeam() || user.isBot()) {
            holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            // Opacity is reset explicitly because a view last bound to a disabled member would
            // otherwise still be at 0.2.
            holder.avatar.setAlpha(1.0f);
            holder.arrow.setAlpha(1.0f);
            holder.name.setAlpha(1.0f);
            holder.role.setAlpha(1.0f);
            holder.teamCount.setAlpha(1.0f);
            holder.arrow.setVisibility(View.INVISIBLE);
            UserGroup team = user.getGroup();
            holder.teamCount.setVisibility(team != null? View.VISIBLE : View.GONE);
            if(team != null) {
                Resources res = BinderAppDelegate.getAppContext().getResources();
                String text = res.getQuantityString(R.plurals.members, team.getMembersCount(),team.getMembersCount());
                holder.teamCount.setText(text);
            }
        } else {

            // A disabled member dims avatar, arrow, name, role and info line to 0.2. Otherwise all
            // are restored to full opacity.
            if(user.isDisabled()){
                holder.avatar.setAlpha(0.2f);
                holder.arrow.setAlpha(0.2f);
                holder.name.setAlpha(0.2f);
                holder.role.setAlpha(0.2f);
                holder.teamCount.setAlpha(0.2f);
            }else {
                holder.avatar.setAlpha(1.0f);
                holder.arrow.setAlpha(1.0f);
                holder.name.setAlpha(1.0f);
                holder.role.setAlpha(1.0f);
                holder.teamCount.setAlpha(1.0f);
            }

            holder.avatar.setAvatar(avatar, NameUtils.getNameInitials(user));
            holder.arrow.setVisibility(View.VISIBLE);

            // Group name and title combine as "Sales | Manager". If only one is present it shows
            // alone, and if both are empty the email is used. If that is empty too, the line is
            // hidden.
            String prefix = user.getGroupName();
            String suffix = user.getTitle();
            String info = null;
            if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix)) {
                info = String.format("%s | %s", prefix, suffix);
            } else if (!TextUtils.isEmpty(prefix)) {
                info = prefix;
            } else if (!TextUtils.isEmpty(suffix)) {
                info = suffix;
            } else {
                info = user.getEmail();
            }

            if (!TextUtils.isEmpty(info)) {
                holder.teamCount.setText(info);
                holder.teamCount.setVisibility(View.VISIBLE);
            } else {
                holder.teamCount.setVisibility(View.GONE);

            }
        }
        // No indicator is shown on any member row.
        holder.avatar.setIndicatorVisible(false);

        // The current user, unless a team, gets the branded Me label appended in parentheses. Disabled
        // members have their name wrapped by the disabled format string.
        if(user.isDisabled()){

           if (user.isTeam() || !user.isMyself()) {
               holder.name.setText(String.format(context.getResources().getString(R.string.disabled), NameUtils.getMemberName(user)));
           }else{
               String you = NameUtils.getMemberName(user) + String.format(" (%s)",BinderAppDelegate.getBrandedString(R.string.Me));
               holder.name.setText(String.format(context.getResources().getString(R.string.disabled), you));
           }

        }else if (user.isTeam() || !user.isMyself()) {
            holder.name.setText(NameUtils.getMemberName(user));
        } else {
            String you = NameUtils.getMemberName(user) + String.format(" (%s)", BinderAppDelegate.getBrandedString(R.string.Me));
            holder.name.setText(you);
        }
        // Text colour is forced to black on every bind, whatever the row last held.
        holder.name.setTextColor(Color.BLACK);
        // Owner outranks editor. An editor who is also an owner delegate gets the delegate label.
        // A member with none of these roles gets an empty role.
        if(user != null && memberType == 1){
            String role = "";
            if(user.isOwner()){
                role = BinderAppDelegate.getBrandedString(R.string.Owner);
            }else if(user.isEditor()){
                if(user.isOwnerDelegate()){
                    role = BinderAppDelegate.getBrandedString(R.string.FR_Delegate);
                }else {
                    role = BinderAppDelegate.getBrandedString(R.string.Editor);
                }
            }else if(user.isViewer()){
                role = BinderAppDelegate.getBrandedString(R.string.Viewer);
            }

            // Any nonzero pending status replaces whichever role was picked above.
            if(user.getPendingStatus()!=0){
                role = BinderAppDelegate.getBrandedString(R.string.Pending);
            }
            // The hair_space string resource is appended after the role, even when the role is
            // empty.
            holder.role.setText(role+getContext().getString(R.string.hair_space));
        }else{
            holder.role.setVisibility(View.GONE);
        }

        // Only the row at lastPosition hides its divider; every other member row shows one.
        if (position == lastPosition) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent,int resource) {
        View view;
        MemberViewHolder holder = new MemberViewHolder();
        // The layout is chosen by sentinel identity, so the inflated view always matches the kind
        // of row that bindView will see at this position.
        if(getItem(position) == ACTION_BAR_ITEM){
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        }else if(getItem(position) == SEE_ALL_ITEM){
            view = View.inflate(context, R.layout.row_see_all_members, null);
        }
        else{
            // Only the member layout has these subviews, and only here are the holder fields
            // filled. The name is forced visible.
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatar = (MXAvatarImageView)view.findViewById(R.id.iv_member_avatar);

            holder.name = (TextView)view.findViewById(R.id.tv_member_name);
            holder.name.setVisibility(View.VISIBLE);
            holder.role = (TextView)view.findViewById(R.id.tv_member_role);

            holder.arrow = (ImageView)view.findViewById(R.id.iv_arrow);
            holder.teamCount = (TextView)view.findViewById(R.id.tv_team_members_count);
            holder.divider=view.findViewById(R.id.view_divide_line);
        }
        // Every kind of row gets a tag, so the cast in bindView always finds a holder.
        view.setTag(holder);
        return view;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
