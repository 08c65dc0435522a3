/*
 * List adapter for invitee rows: newView inflates a row and stores a MemberViewHolder as its tag,
 * and bindView fetches that holder to fill avatar, name and warning icon from the Invitee at the
 * position. The constructor clears the org-member flag on each passed Invitee, so warning icons
 * start hidden until that flag is set again.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

/**
 * The list adapter for Invited members
 *
 */
public class InvitedMemberAdapter extends ObjectListAdapter<Invitee> {

    public InvitedMemberAdapter(Context context, List<Invitee> members) {
        super(context);
        // A null list leaves the adapter empty.
        if (members != null) {
            super.addAll(members);

            for (Invitee invitee : members) {
                invitee.setOrgMember(false);
            }
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        Invitee member = super.getItem(position);
        // Relies on the holder tag set in newView; a row view without that tag would fail this
        // cast.
        MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
        holder.bind(member);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invited_member_v2, parent, false);
        MemberViewHolder holder = new MemberViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }

    // ViewHolder pattern
    public static class MemberViewHolder {

        private final MXAvatarImageView avatar;

        private final TextView nameText;

        private final ImageView warningIcon;

        public MemberViewHolder(View itemView) {
            avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_member_avatar);
            // The avatar indicator is turned off once per row view, not on each bind.
            avatar.setIndicatorVisible(false);
            nameText = (TextView) itemView.findViewById(R.id.tv_member_name);
            warningIcon = (ImageView) itemView.findViewById(R.id.iv_warning);
        }

        public void bind(Invitee user) {
            String avatar_path = user.getPicture();
            // Types 1 and 3 use the picture with the sort letter, 3 and 7 add a border, 7 shows
            // the fixed team drawable, and any other type clears the avatar.
            if (user.getType() == 1) {
                avatar.setAvatar(avatar_path, user.getSortLetter());
            } else if (user.getType() == 3) {
                avatar.setAvatar(avatar_path, user.getSortLetter());
                avatar.setBorder(1, 0xFFDDDDDD);
            } else if (user.getType() == 7) {
                avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                avatar.setBorder(1, 0xFFDDDDDD);
            } else {
                avatar.setAvatar(null, null);
            }
            nameText.setText(user.getDisplayName());
            warningIcon.setVisibility(user.getOrgMember() ? View.VISIBLE : View.GONE);
        }

    }
}
