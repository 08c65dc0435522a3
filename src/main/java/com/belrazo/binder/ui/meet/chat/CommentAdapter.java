/*
 * Renders chat comments in a list as bubbles, picking one of two row layouts per comment. The
 * local user's own comments use a layout with branding-colored text. Everyone else's use a layout
 * that also shows the sender's name. getItemViewType decides the type, and newView inflates the
 * matching layout and caches its widgets in a ViewHolder stored as the row's tag. bindView then
 * reuses that holder to fill in the text and avatar for the current position. getViewTypeCount
 * reports two so that rows are recycled only within the same type.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.MeetMember;

public class CommentAdapter extends ObjectListAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    /**
     * Type 0 means the comment's member reports isMyself(). A null comment or a null member falls
     * through to type 1, the row for other people.
     */
    @Override
    public int getItemViewType(int position) {
        Comment comment = getItem(position);
        if (comment != null) {
            MeetMember sender = comment.getMember();
            if (sender != null) {
                if (sender != null && sender.isMyself()) {
                    return 0;
                }
            }
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The holder is read from the tag that newView set, so this relies on the row having been
     * inflated for the same view type. Type 1 turns on the sender name.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        Comment item = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        int itemViewType = getItemViewType(position);

        bind(holder, item, itemViewType == 1);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        int itemType = getItemViewType(position);
        View view = null;
        ViewHolder holder = new ViewHolder();
        // Both layouts share one corner radius. Each eight-value array below gives x and y radii
        // for top-left, top-right, bottom-right and bottom-left, in that order.
        float radius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        switch (itemType) {
            case 0: {
                RelativeLayout root = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                view = root;

                holder.content = (FlexibleRichTextView) root.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = (MXAvatarImageView) root.findViewById(R.id.avatar);

                holder.content.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
                holder.content.setLinkTextColor(BrandingManager.getInstance().getBrandingForegroundColor());

                View contentLayout = root.findViewById(R.id.layout_talk_content);
                GradientDrawable background = (GradientDrawable) contentLayout.getBackground();
                // Zeroing the fifth and sixth values squares off the bottom-right corner of the
                // user's own bubble; with radius 12 the array is 12,12,12,12,0,0,12,12.
                background.setCornerRadii(new float[]{
                        radius, radius, radius, radius,
                        0.0f, 0.0f, radius, radius});
                break;
            }

            case 1: {
                RelativeLayout root = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                view = root;

                holder.senderName = (TextView) root.findViewById(R.id.tv_actor_name);
                holder.senderName.setTextColor(Color.BLACK);
                holder.content = (FlexibleRichTextView) root.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = (MXAvatarImageView) root.findViewById(R.id.avatar);

                holder.content.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.content.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));

                View contentLayout = root.findViewById(R.id.layout_talk_content);
                GradientDrawable background = (GradientDrawable) contentLayout.getBackground();
                // Here the last two values are zero, so another participant's bubble has a square
                // bottom-left corner instead.
                background.setCornerRadii(new float[]{
                        radius, radius, radius, radius,
                        radius, radius, 0.0f, 0.0f});
                break;
            }
        }

        // view stays null only for an itemType other than 0 or 1, which getItemViewType never
        // returns.
        if (view != null) {
            view.setTag(holder);
        }

        return view;
    }

    /**
     * The member is cast to Roster, so every comment's member must be a Roster. A null member
     * leaves the name untouched and passes a null picture URL and a null roster to the avatar.
     */
    private void bind(ViewHolder holder, Comment item, boolean showSenderName) {
        if (null != item) {
            Roster sender = (Roster) item.getMember();

            // senderName exists only in type 1 rows, so this null check keeps own-message rows
            // from being touched even if showSenderName were true.
            if (showSenderName && holder.senderName != null && sender != null) {
                holder.senderName.setText(sender.getDisplayName());
            }

            holder.content.setText(item.getText());

            String picUrl = null;
            if (null != sender) {
                picUrl = sender.getPicture2();
            }

            if (null != holder.avatar) {
                holder.avatar.setTag(sender);
                holder.avatar.setAvatar(picUrl, SortableItem.getFullName(sender));
                holder.avatar.setIndicatorVisible(false);
            }
        } else {
            // A missing comment clears only the text; the name and avatar keep whatever the
            // recycled row last showed.
            holder.content.setText("");
        }
    }

    /**
     * Widgets are looked up once per inflated row so that binding avoids repeated findViewById
     * calls. senderName stays null in type 0 rows.
     */
    private class ViewHolder {
        public TextView senderName;
        FlexibleRichTextView content;
        MXAvatarImageView avatar;
    }

}
