/*
 * Fills rows of a vertical participant list from Roster items, using one row layout and one holder
 * type. newView inflates the row and sets up the avatar's presenter badge image and branding tint
 * once. bindView then only toggles that badge and fills the title, subtitle, audio icon and
 * bad-network marker for the item at each position. Team rows and pending invitees skip the audio
 * and network parts, and every branch resets the colours and visibility it touches so reused rows
 * show no stale state.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Roster.InviteResponse;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.NetworkQualityMonitor;

public class RosterListAdapter extends RosterAdapter {

    public RosterListAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * The avatar's built-in indicator is the presenter badge. The separate indicator field is the
	 * audio-state icon.
	 */
	private static class ListViewHolder {
		public MXAvatarImageView avatar;
		public TextView titleText;
        public TextView subtitleText;
        public ImageView indicator;
        public ImageView networkIndicator;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
        Roster item = super.getItem(position);
		ListViewHolder holder = (ListViewHolder)view.getTag();

        // Team rows show the group name, or Unknown when the group is null or its name is empty.
        // They hide the badge, subtitle, audio and network views and force black text.
        if (item.isTeam()) {
            UserGroup team = item.getTeam();
            if (team != null) {
                String name = team.getName();
                if (TextUtils.isEmpty(name)) {
                    holder.titleText.setText(R.string.Unknown);
                } else {
                    holder.titleText.setText(name);
                }
            } else {
                holder.titleText.setText(R.string.Unknown);
            }
            // Set the avatar image.
            holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.avatar.setIndicatorVisible(false);
            holder.titleText.setTextColor(Color.BLACK);
            holder.subtitleText.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            holder.networkIndicator.setVisibility(View.GONE);
        } else {
            // Set the avatar image.
            String avatarURL = null;
            if (item != null) {
                avatarURL = item.getPicture2x2();
            }
            // The picture URL and the full name from SortableItem.getFullName are both handed to
            // the avatar view.
            holder.avatar.setAvatar(avatarURL, SortableItem.getFullName(item));

            // Set the title. If the name is empty, show "Unknown".
            String name =  item.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                holder.titleText.setText(R.string.Unknown);
            } else {
                holder.titleText.setText(name);
            }

            // If user is a presenter, highlight the title and sub-title, and display the "presenter" flag.
            if (item.isPresenter()) {
                holder.titleText.setTextColor(BrandingManager.getInstance().getMeetColor());
                holder.subtitleText.setTextColor(BrandingManager.getInstance().getMeetColor());
                holder.avatar.setIndicatorVisible(true);
            } else {
                // Black text and a hidden badge are set explicitly so that a reused row that last
                // showed a presenter is reset.
                holder.titleText.setTextColor(Color.BLACK);
                holder.subtitleText.setTextColor(Color.BLACK);
                holder.avatar.setIndicatorVisible(false);
            }

            // Update sub-title and microphone state of the participant.
            InviteResponse responseState = item.getInviteResponse();
            // Pending invitees show their invite status as the subtitle instead of a role. Their
            // audio and network views are hidden.
            if (responseState == InviteResponse.WAIT_FOR_RESPONSE) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(R.string.Waiting_to_join);
                holder.indicator.setVisibility(View.GONE);
                holder.networkIndicator.setVisibility(View.GONE);
            } else if (responseState == InviteResponse.NO_RESPONSE) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(R.string.No_Response);
                holder.indicator.setVisibility(View.GONE);
                holder.networkIndicator.setVisibility(View.GONE);
            } else {
                // Update the sub-title
                if (item.isHost2() || item.isPresenter()) {
                    // Role text follows the grid adapter. The current user sees "(Host, Me)" or
                    // "(Presenter, Me)". Another host sees "(Host)" or "(Host, Presenter)".
                    if (item.isMyself()) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(String.format("(%s, %s)",
                                BinderAppDelegate.getBrandedString(item.isHost2() ? R.string.Host : R.string.Presenter),
                                BinderAppDelegate.getBrandedString(R.string.Me)));
                    } else if (item.isHost2()) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        if (!item.isPresenter())
                            holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Host)));
                        else
                            holder.subtitleText.setText(String.format("(%s, %s)",
                                    BinderAppDelegate.getBrandedString(R.string.Host),
                                    BinderAppDelegate.getBrandedString(R.string.Presenter)));
                    } else if (item.isPresenter()) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Presenter)));
                    } else {
                        holder.subtitleText.setVisibility(View.GONE);
                    }
                } else if (item.isMyself()) { // Only show current user as "Me"
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Me)));
                } else {
                    holder.subtitleText.setVisibility(View.GONE);
                }

                // Set the indicator icon
                holder.indicator.setVisibility(View.VISIBLE);
                boolean bAudioJoined = false;
                // VoIP is checked before telephony, so a member in both shows the VoIP mute state
                // rather than the phone icon.
                if (item.isInVoipSession()) {
                    bAudioJoined = true;
                    if (item.isVoipMuted()) {
                        holder.indicator.setImageResource(R.drawable.participant_audio_muted);
                    } else {
                        holder.indicator.setImageResource(R.drawable.participant_audio_on);
                    }
                } else if (item.isInTelephonySession()) {
                    bAudioJoined = true;
                    holder.indicator.setImageResource(R.drawable.participant_phone_on);
                } else {
                    bAudioJoined = false;
                    holder.indicator.setImageResource(R.drawable.participant_audio_off);
                }

                // Set the network indicator for bad network
                boolean hideNetworkIndicator = false;
                // Short-circuit means getQosLevel is queried only for members with joined audio.
                // The marker is visible only for joined audio with Bad quality.
                if (!bAudioJoined || MeetManager.getInstance().getQosLevel(item.getUserId()) != NetworkQualityMonitor.NetworkQuality.Bad) {
                    hideNetworkIndicator = true;
                }
                holder.networkIndicator.setVisibility(hideNetworkIndicator ? View.GONE : View.VISIBLE);
            }
        }
	}

    @Override
	protected View newView(Context context, int position, ViewGroup parent, int rowTypeId) {
		View view = null;
		ListViewHolder holder = new ListViewHolder();
        // Inflated with a null parent, so the row layout's own root parameters are not applied
        // from a parent here.
        view = LayoutInflater.from(context).inflate(R.layout.item_meet_participant_list, null);
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        holder.avatar.setIndicatorImageResource(R.drawable.liveshare_presenter_indicator);
        // The badge image and tint are set once per created view. bindView only switches the badge
        // on or off.
        holder.avatar.setIndicatorColorFilter(BrandingManager.getInstance().getMeetColorFilter());
        holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.titleText = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.networkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);
		view.setTag(holder);
        ViewRecycler.trackView(this, view);
		return view;
	}
}
