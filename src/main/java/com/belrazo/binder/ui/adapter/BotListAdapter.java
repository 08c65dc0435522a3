/*
 * Lists bot members, with the shared ADD_BOT_ITEM sentinel standing for an "add bot" row. newView
 * picks the action-bar layout or the bot layout by comparing the item at the position to that
 * sentinel. bindView repeats the same identity check, so each holder has only the fields of its
 * own layout filled.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class BotListAdapter
        extends ObjectListAdapter<BinderMember> {
    /**
     * This item is matched by reference rather than equals, so only this exact instance placed in
     * the list yields the add row.
     */
    public static final BinderMember ADD_BOT_ITEM = new BinderMember();

    public static class BotViewHolder {
        public BinderMember bot;
        public MXAvatarImageView avatar;
        public TextView name;
        public View divider;
        public TextView addLabel;
    }

    public BotListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView,
                            Context context,
                            int position) {
        BotViewHolder holder = (BotViewHolder) convertView.getTag();
        BinderMember bot = getItem(position);
        holder.bot = bot;
        if (bot == ADD_BOT_ITEM) {
            holder.addLabel.setText(R.string.add_bot);
        } else {
            holder.avatar.setBorderWidth(2);

            holder.avatar.setAvatarOrInitial(bot.getPicture2x(), NameUtils.getInitials(bot.getDisplayName(), ""));
            // Disabled bots are dimmed to 20% opacity and their name is formatted through the
            // disabled string. The else branch restores full opacity because a view may be reused
            // from a disabled bot.
            if (bot.isDisabled()) {
                holder.avatar.setAlpha(0.2f);
                holder.name.setAlpha(0.2f);
                holder.name.setText(String.format(context.getResources().getString(R.string.disabled),
                        bot.getDisplayName()));
            } else {
                holder.avatar.setAlpha(1f);
                holder.name.setAlpha(1f);
                holder.name.setText(bot.getDisplayName());
            }
            // The divider is hidden only under the last row; with 4 items, only position 3 has
            // none.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View newView(Context context,
                           int position,
                           ViewGroup parent,
                           int resource) {
        BotViewHolder holder = new BotViewHolder();
        View botView;
        // Both layouts store a BotViewHolder tag; the add row sets only addLabel, and bot rows set
        // only avatar, name and divider.
        if (getItem(position) == ADD_BOT_ITEM) {
            botView = View.inflate(context,
                    R.layout.row_invited_members_action_bar,
                    null);
            holder.addLabel = (TextView) botView.findViewById(R.id.tv_title);
            botView.setTag(holder);
        } else {
            botView = View.inflate(context,
                    R.layout.row_bot_members_for_settings,
                    null);
            holder.avatar = (MXAvatarImageView) botView.findViewById(R.id.iv_bot_avatar);
            holder.name = (TextView) botView.findViewById(R.id.tv_bot_name);
            holder.divider = botView.findViewById(R.id.view_divide_line);
            botView.setTag(holder);
        }

        return botView;
    }

}
