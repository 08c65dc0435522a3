/*
 * Renders one scheduled meet as a calendar list row and sends its taps to one click listener
 * supplied by the caller. bindView reads the Userboard from the BinderSection, colors the row as
 * active or inactive, and shows either the scheduled end time or the actual duration. It also
 * picks whether the action button offers Start, Join or Return. The root view, action button and
 * play controls all share the listener and are told apart by their tags. bindMembers and
 * bindAvatar then rebuild an overlapping row of at most three avatars, using the avatarIndex field
 * as a counter shared between the two.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.BinderSection;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class MeetItemSection extends ViewBinder<BinderSection, MeetItemSection.MeetViewHolder> {
    /**
     * Avatar edge length in density-independent pixels; bindAvatar multiplies it by the screen
     * density.
     */
    public final int avatarSize = 25;
    /**
     * Slot for the next avatar. bindMembers resets it and each bindAvatar call advances it, so it
     * only has meaning during one bindMembers pass.
     */
    private int avatarIndex = 0;
    private Context context;
    private final View.OnClickListener clickListener;

    public MeetItemSection(Context context, View.OnClickListener actionButtonClickListener) {
        this.context = context;
        this.clickListener = actionButtonClickListener;
    }

    @Override
    public MeetViewHolder provideViewHolder(View itemView) {
        return new MeetViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, MeetViewHolder holder, int position, BinderSection entity) {
        // A missing holder, entity or meet returns early and leaves the row as it was.
        if (holder == null || entity == null) {
            return;
        }

        Userboard meet = entity.getUserBinder();
        if (meet == null) {
            return;
        }

        long startTime = BinderUiUtils.getMeetScheduledStartTime(meet);
        long endTime = BinderUiUtils.getMeetScheduledEndTime(meet);
        String durationTime;
        // A meet that has started or is upcoming gets normal text colors and a branding-colored
        // divider. Any other meet has every text and the divider greyed out.
        if (meet.isMeetStarted() || BinderUiUtils.isMeetUpcoming(meet)) {
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
            holder.membersCountView.setTextColor(context.getResources().getColor(R.color.mxCommon3));
            holder.dividerView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        } else {
            //not active
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.membersCountView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
        }

        // Meets that have not ended show a dash followed by the scheduled end time. An ended meet
        // swaps startTime and endTime for the recorded times and shows how long it ran.
        if (meet.isMeetStarted() || BinderUiUtils.isMeetUpcoming(meet) || !meet.isMeetEnded()) {
            durationTime = "-" + DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_12HOUR);
        } else {
            startTime = BinderUiUtils.getMeetStartTime(meet);
            endTime = BinderUiUtils.getMeetEndTime(meet);
            // Each timestamp is cut to whole seconds before subtracting, so a start of 1,500 ms
            // and an end of 4,200 ms give (4 - 1) * 1000 = 3,000 ms.
            endTime = (endTime / 1000 - startTime / 1000) * 1000;
            durationTime = DurationFormatter.formatDuration(context, endTime);
        }

        holder.topicView.setText(meet.getName());
        holder.hostView.setText(context.getResources().getString(R.string.Hosted_by, meet.getInnerBinderOwner().getDisplayName()));
        // For an ended meet this is the actual start time, because startTime was replaced above.
        holder.startTimeView.setText(DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_12HOUR));
        holder.endTimeView.setText(durationTime);

        // The root carries the Userboard while the other clickable views carry a MeetCommand, so
        // the shared listener can tell a row tap from a command by the tag's type.
        holder.rootView.setOnClickListener(clickListener);
        holder.rootView.setTag(meet);

        // The button is hidden first and only a branch below shows it again. A meet that is
        // neither in progress or soon nor an upcoming scheduled meet gets no button.
        holder.actionButton.setVisibility(View.GONE);
        holder.actionButton.setOnClickListener(clickListener);
        holder.playIconView.setOnClickListener(clickListener);
        holder.playTextView.setOnClickListener(clickListener);
        // The play icon and play text share one MeetCommand, and its action stays at 0.
        MeetCommand playCommand = new MeetCommand();
        playCommand.meet = meet;
        holder.playIconView.setTag(playCommand);
        holder.playTextView.setTag(playCommand);
        holder.playTextView.setText(context.getString(R.string.Play).toUpperCase());

        if (BinderUiUtils.isMeetInProgressOrSoon(meet)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            MeetCommand command = new MeetCommand();
            command.meet = meet;
            holder.actionButton.setTag(command);

            // If this meet's session is the current one, the button reads Return with action 2;
            // otherwise it reads Join with action 1.
            if (MeetManager.isCurrentMeet(meet.getMeetSessionKey())) {
                command.action = 2;
                holder.actionButton.setText(R.string.RETURN);
            } else {
                command.action = 1;
                holder.actionButton.setText(R.string.Join);
            }
        } else if (BinderUiUtils.isUpcomingScheduledMeet(meet)) {
            // This branch is reached only when the meet is not in progress or soon, and the Start
            // label goes with action 0.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Start);

            MeetCommand command = new MeetCommand();
            command.action = 0;
            command.meet = meet;
            holder.actionButton.setTag(command);
        }

        Resource rec = meet.getMeetRecord();
        if (rec != null) {
            holder.recordingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.recordingLayout.setVisibility(View.GONE);
        }

        bindMembers(holder, meet);
    }

    /**
     * Resets avatarIndex and clears the layout before adding avatars, since the holder may still
     * show another meet's avatars. With 5 members the label reads "+2" and three avatars are
     * drawn; with 2 members the label is hidden and two are drawn.
     */
    private void bindMembers(MeetViewHolder holder, Userboard meet) {
        avatarIndex = 0;

        int count = meet.getTotalMembers();
        //Max 3 members avatar
        int maxMemerCount = 3;
        if (count > maxMemerCount) {
            holder.membersCountView.setText("+" + (count - maxMemerCount));
            count = maxMemerCount;
            holder.membersCountView.setVisibility(View.VISIBLE);
        } else {
            holder.membersCountView.setVisibility(View.GONE);
        }

        holder.avatarLayout.removeAllViews();

        // With no member list the layout stays empty while the count label keeps its value. The
        // loop also stops at the list's size, so a total larger than the list never reads past its
        // end.
        List<BinderMember> members = meet.getInnerBinder().getMembers();
        if (members == null || members.isEmpty()) {
            return;
        }

        for (int i = 0; i < count; i++) {
            if (i < members.size()) {
                BinderMember member = members.get(i);
                bindAvatar(holder, member);
            }
        }
    }

    /**
     * Builds one bordered avatar view, adds it at position avatarIndex, then advances the index.
     * Each avatar starts 60% of an avatar width after the previous one, so they overlap: at
     * density 2 the size is 50 px and the left margins are 0, 30 and 60 px, an overlap of 20 px.
     */
    private void bindAvatar(MeetViewHolder holder, BinderMember member) {
        Context context = holder.avatarLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        MXAvatarImageView avatarImageView = new MXAvatarImageView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (avatarSize * density), (int) (avatarSize * density));
        layoutParams.leftMargin = (int) (avatarIndex * avatarSize * density * 0.6);
        avatarImageView.setLayoutParams(layoutParams);

        String avatarPath = null;
        if (member != null) {
            avatarPath = member.getPicture();
        }

        avatarImageView.setBorderWidth(2);

        // Team members get the fixed team drawable; everyone else gets a picture path plus name
        // initials.
        if (member.isTeam() || member.isTeam()) {
            avatarImageView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatarImageView.setAvatar(avatarPath, NameUtils.getNameInitials(member));
        }

        avatarImageView.setIndicatorVisible(false);

        holder.avatarLayout.addView(avatarImageView, avatarIndex++);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.mx_meet_list_item;
    }


    /**
     * Caches every child view of the item layout once per inflation so bindView can update them
     * without repeated lookups.
     */
    static class MeetViewHolder extends ViewBinder.ViewHolder {
        public View rootView;
        public TextView startTimeView;
        public TextView endTimeView;
        public TextView topicView;
        public TextView hostView;
        public TextView membersCountView;
        public TextView playTextView;
        public ImageView playIconView;
        public FrameLayout avatarLayout;
        public LinearLayout recordingLayout;

        public Button actionButton;
        public View dividerView;

        public MeetViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
            this.endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
            this.topicView = (TextView) rootView.findViewById(R.id.tv_meet_topic);
            this.hostView = (TextView) rootView.findViewById(R.id.tv_meet_host);
            this.membersCountView = (TextView) rootView.findViewById(R.id.tv_meet_members_count);
            this.playTextView = (TextView) rootView.findViewById(R.id.tv_play);
            this.playIconView = (ImageView) rootView.findViewById(R.id.iv_play);
            this.avatarLayout = (FrameLayout) rootView.findViewById(R.id.layout_avatar);
            this.recordingLayout = (LinearLayout) rootView.findViewById(R.id.layout_meet_recording);

            this.actionButton = (Button) rootView.findViewById(R.id.btn_action);
            this.dividerView = rootView.findViewById(R.id.view_divide_line);
        }
    }


    /**
     * Tag object for the shared click listener: the meet plus an action code matching the button
     * label that was shown.
     */
    public static class MeetCommand {
        public int action;
        public Userboard meet;
    }
}
