package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;
import java.util.List;

/**
 * List adapter for the binders of one shelf. displayType picks conversation-avatar rows (5) or
 * cover rows (any other value).
 */
public class BinderShelfAdapter extends ObjectListAdapter<Userboard> {

    // 5 shows conversation avatars, any other type shows binder covers
    private int displayType = 5;

    public class ShelfViewHolder {
        public RoundedImageView coverView;
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView badgeView;

        public void bind(Context context, Userboard binderObj, int position) {
            if (binderObj != null) {
                // ShelfFragment's context menu reads the binder back from this tag.
                nameView.setTag(binderObj);
                nameView.setText(BinderUiUtils.getUserBinderTitle(binderObj));

                int unread = binderObj.getFeedUnreadCount();
                // INVISIBLE rather than GONE at zero, so the row layout keeps the badge's space.
                badgeView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
                // Above 100 shows "...". Exactly 100 still shows "100".
                if (unread > 100) {
                    badgeView.setText("...");
                } else {
                    badgeView.setText(String.valueOf(unread));
                }

                // Must agree with the displayType used in newView(). The other image field is null
                // in that row, hence the null checks.
                if (displayType != 5) {
                    if (coverView != null) {
                        String coverPath = binderObj.getCoverPath();
                        if (TextUtils.isEmpty(coverPath)) {
                            // With no cover path, the FeatureFlags secondary config value is used
                            // as the path.
                            coverPath = FeatureFlags.getInstance().getCoverPath();
                        }
                        ImageLoader.loadTeamOrDefaultThumb(coverView, coverPath, false);
                    }
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    if (avatarView != null) {
                        List<BinderMember> members = binderObj.getInnerBinder().getMembers();
                        // Uses the first member who is not the user. A team member earlier in the
                        // list shows the team picture instead. If every member is the user, the
                        // avatar keeps whatever the recycled row showed.
                        for (BinderMember bm : members) {
                            if (bm.isTeam()) {
                                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                                avatarView.setIndicatorVisible(false);
                                break;
                            } else if (bm.isMyself()) {
                                continue;
                            } else {
                                avatarView.setShapeType(0);
                                String picPath = bm.getPicture();
                                String initials = NameUtils.getNameInitials(bm);
                                avatarView.setAvatarOrInitial(picPath, initials);
                                // The online indicator needs both the member online and meet
                                // collaboration allowed.
                                avatarView.setIndicatorVisible(bm.isOnline() && FeatureChecks.isMeetCollaborationAllowed());
                                break;
                            }
                        }
                    }
                    nameView.setVisibility(View.GONE);
                }
            }
        }
    }

    public BinderShelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Userboard binderObj = getItem(position);
        ShelfViewHolder holder = (ShelfViewHolder) view.getTag();
        holder.bind(context, binderObj, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ShelfViewHolder holder = new ShelfViewHolder();

        View view;
        // The layout is fixed when the row is created.
        if (displayType != 5) {
            view = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
            holder.coverView = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_binder_thumbnail);
        }

        holder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);
        holder.badgeView = (TextView) view.findViewById(R.id.tv_badge);

        ViewRecycler.trackView(this, view);

        if (view != null) {
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Rows created before this call keep their old layout, while bind() follows the new type.
     */
    public void setDisplayType(int mType) {
        displayType = mType;
    }

    public void sortByTime() {
        sort(TIMESTAMP_COMPARATOR);
    }

    // Newest first
    private Comparator<Userboard> TIMESTAMP_COMPARATOR = new Comparator<Userboard>() {

        @Override
        public int compare(Userboard object1, Userboard object2) {
            return compareBinders(object1, object2);
        }

        public int compareBinders(Userboard arg1, Userboard arg2) {
            long time1 = 0;
            long time2 = 0;

            // Meets use their start time once started, otherwise their creation time. Other
            // binders use the last feed time and fall back to the inner binder's timestamp when
            // that is zero or negative.
            if (arg1.isMeet()) {
                if (arg1.isMeetStarted()) {
                    time1 = arg1.getMeetStartTime();
                } else {
                    time1 = arg1.getCreatedTime();
                }
            } else {
                time1 = arg1.getLastFeedTimestamp();
                if (time1 <= 0) {
                    time1 = arg1.getInnerBinder().getUpdatedTime();
                }
            }

            if (arg2.isMeet()) {
                if (arg2.isMeetStarted()) {
                    time2 = arg2.getMeetStartTime();
                } else {
                    time2 = arg2.getCreatedTime();
                }
            } else {
                time2 = arg2.getLastFeedTimestamp();
                if (time2 <= 0) {
                    time2 = arg2.getInnerBinder().getUpdatedTime();
                }
            }

            // A larger time sorts first: 200 vs 100 gives -1, so 200 comes first. Comparing
            // instead of subtracting avoids long-to-int overflow.
            return time1 < time2 ? 1 : (time1 > time2 ? -1 : 0);
        }
    };
}
