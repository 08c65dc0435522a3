/*
 * Backs a participant grid with two kinds of tile. One is an optional INVITE_ITEM tile, which the
 * comparator always keeps after every real participant. The others are participant tiles.
 * getItemViewType separates the two kinds by identity, so newView and bindView can build and fill
 * the matching layout and holder. A participant tile shows a name and role subtitle, an avatar
 * that depends on the invite response, and an audio-state icon. It also shows a presenter marker
 * and a bad-network marker. Each tile gets a fixed height from a size constant scaled by display
 * density.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Roster.InviteResponse;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.meetsdk.NetworkQualityMonitor;

import java.util.Comparator;

public class RosterGridAdapter extends RosterAdapter {

    /**
     * Any comparison between the invite sentinel and a real roster puts the sentinel last:
     * (INVITE_ITEM, r) returns 1 and (r, INVITE_ITEM) returns -1. Two real rosters, or the
     * sentinel against itself, fall through to compareRosters.
     */
    private static Comparator<Roster> rosterComparator = new Comparator<Roster>() {

        @Override
        public int compare(Roster lhs, Roster rhs) {
            return compareWithInvite(lhs, rhs);
        }

        public int compareWithInvite(Roster lhs, Roster rhs) {
            if (lhs == INVITE_ITEM && rhs != INVITE_ITEM) {
                return 1;
            }

            if (lhs != INVITE_ITEM && rhs == INVITE_ITEM) {
                return -1;
            }

            return compareRosters(lhs, rhs);
        }
    };

    /**
     * Sentinel row, recognised only by reference equality (==), never by equals. It is built with
     * all-null arguments, so bindView must return before reading any roster field for it. getSsrc
     * is overridden to report -1.
     */
    public static final Roster INVITE_ITEM = new Roster(null, null, null) {
        @Override
        public long getSsrc() {
            return -1;
        }
    };

	public RosterGridAdapter(Context ctx) {
		super(ctx);

        // The invite tile is added only for a host with tap-to-switch allowed, or for a non-host
        // with meet recording handled. The check runs once, here, so a later change of host
        // neither adds nor removes the tile.
        boolean isHost = MeetManager.getInstance().isHost();
        if ((FeatureChecks.isTapToSwitchAllowed() && isHost) || (FeatureChecks.isMeetRecordingHandled() && !isHost)) {
            super.add(INVITE_ITEM);
        }
	}

    @Override
    public void sort() {
        // Routing every re-sort through the static comparator keeps the invite tile at the end
        // after list changes.
        this.sort(rosterComparator);
    }

    /**
     * For the invite tile, newView fills only avatar and subtitleText and leaves the other fields
     * null. This is why bindView returns early for view type 0.
     */
    private static class GridViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public ImageView audioStateIcon;
		public ImageView presenterIndicator;
        public TextView subtitleText;
        public View bottomBar;
        public View networkIndicator;
        public TextView responseStateText;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
        Roster roster = super.getItem(position);
		GridViewHolder holder = (GridViewHolder)view.getTag();
		// Type 0 is the invite tile. It gets the branding colour filter, the invite icon, a fixed
		// label and its own background, and then returns before any roster access.
		int type = this.getItemViewType(position);
		if (type == 0) {
            holder.avatar.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_invite_attendee);
            holder.subtitleText.setText(R.string.Invite_Attendees);
            view.setBackgroundResource(R.drawable.bg_invite_panel);
			return;
		}

        // Background, avatar filter, bar colour and text colour are reset on every bind, so a
        // reused participant view keeps no look from its previous item.
        view.setBackgroundResource(R.drawable.bg_attendee_panel);
        holder.avatar.setColorFilter(null);
        holder.bottomBar.setBackgroundColor(BinderAppDelegate.getColor(R.color.translucent_black));
        holder.nameText.setTextColor(BinderAppDelegate.getColor(R.color.mxCommon8));

        // Team rows take the group name and other rows take the display name. A team whose group
        // is null keeps the empty string and so falls into the Unknown branch below.
        String name = "";
        if (roster.isTeam()) {
            UserGroup team = roster.getTeam();
            if( team != null ) {
                name = team.getName();
            }
        } else {
            name = roster.getDisplayName();
        }

        // An empty or null name shows Unknown and hides the subtitle, whatever the member's roles.
        if (TextUtils.isEmpty(name)) {
            holder.nameText.setText(R.string.Unknown);
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            // Rows with isMyself() get "Me" appended. For example, isMyself() with isHost2() shows
            // "(Host, Me)", and isMyself() with only isPresenter() shows "(Presenter, Me)". With
            // isMyself(), Presenter is not shown alongside Host.
            if (roster.isPresenter() || roster.isHost2()) {
                if (roster.isMyself()) {
                    holder.nameText.setText(name);
                    holder.subtitleText.setText(String.format("(%s, %s)",
                            BinderAppDelegate.getBrandedString(roster.isHost2() ? R.string.Host : R.string.Presenter),
                            BinderAppDelegate.getBrandedString(R.string.Me)));
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
                else if (roster.isHost2()) {
                    holder.nameText.setText(name);
                    if (!roster.isPresenter())
                        holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Host)));
                    else
                        holder.subtitleText.setText(String.format("(%s, %s)",
                                BinderAppDelegate.getBrandedString(R.string.Host),
                                BinderAppDelegate.getBrandedString(R.string.Presenter)));
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }else if (roster.isPresenter()) {
                    holder.nameText.setText(name);
                    holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Presenter)));
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.nameText.setText(name);
                    holder.subtitleText.setVisibility(View.GONE);
                }
            }  else if (roster.isMyself()) {        // Only show current user as "Me"
                holder.nameText.setText(name);
                holder.subtitleText.setText(String.format("(%s)", BinderAppDelegate.getBrandedString(R.string.Me)));
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setText(name);
                holder.subtitleText.setVisibility(View.GONE);
            }
        }

        // For team rows the subtitle is hidden even when the name logic above made it visible.
        // Audio, presenter, response and network views are hidden too, and the team avatar is
        // used.
        if(roster.isTeam()) {
            ImageLoader.loadResource(holder.avatar, R.drawable.meet_team_avatar);
            holder.subtitleText.setVisibility(View.GONE);
            holder.audioStateIcon.setVisibility(View.GONE);
            holder.presenterIndicator.setVisibility(View.GONE);
            holder.responseStateText.setVisibility(View.GONE);
            holder.networkIndicator.setVisibility(View.GONE);
        } else {
            boolean bAudioJoined = false;
            InviteResponse state = roster.getInviteResponse();
            // Pending invitees get the absent avatar and a status text instead of audio state. The
            // audio icon is INVISIBLE so it keeps its space, and bAudioJoined stays false, which
            // keeps the network marker hidden.
            if (state == InviteResponse.WAIT_FOR_RESPONSE) {
                ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_participant_absented);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.responseStateText.setVisibility(View.VISIBLE);
                holder.responseStateText.setText(R.string.Waiting_to_join);
            } else if (state == InviteResponse.NO_RESPONSE) {
                ImageLoader.loadResource(holder.avatar, R.drawable.liveshare_participant_absented);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.responseStateText.setVisibility(View.VISIBLE);
                holder.responseStateText.setText(R.string.No_Response);
            } else {
                String avatar = null;
                if (roster != null) {
                    avatar = roster.getPicture4x2();
                }
                ImageLoader.loadMeetAvatar(holder.avatar, avatar);
                holder.audioStateIcon.setVisibility(View.VISIBLE);
                // Telephony is checked before VoIP here, so a member in both shows the phone icon.
                // The list adapter checks VoIP first.
                if (roster.isInTelephonySession()) {
                    bAudioJoined = true;
                    holder.audioStateIcon.setImageResource(R.drawable.phone_state_on);
                } else if (roster.isInVoipSession()) {
                    bAudioJoined = true;
                    if (roster.isVoipMuted()) {
                        holder.audioStateIcon.setImageResource(R.drawable.audio_state_muted);
                    } else {
                        holder.audioStateIcon.setImageResource(R.drawable.audio_state_unmuted);
                    }
                } else {
                    bAudioJoined = false;
                    holder.audioStateIcon.setImageResource(R.drawable.audio_state_none);
                }
                holder.responseStateText.setVisibility(View.GONE);
            }

            boolean bShowIndicator = roster.isPresenter();
            holder.presenterIndicator.setVisibility(bShowIndicator ? View.VISIBLE : View.INVISIBLE);
            // Resource id 0 clears the marker image when the member is not presenting.
            holder.presenterIndicator.setImageResource(bShowIndicator ? R.drawable.meet_presenter_indicator : 0);

            boolean hideNetworkIndicator = false;
            NetworkQualityMonitor.NetworkQuality quality = MeetManager.getInstance().getQosLevel(roster.getUserId());
            // The marker shows only for joined audio with Bad quality. For example, VoIP joined
            // with Bad gives VISIBLE; VoIP joined with any other level gives GONE; no audio gives
            // GONE whatever the level.
            if (!bAudioJoined || quality != NetworkQualityMonitor.NetworkQuality.Bad) {
                hideNetworkIndicator = true;
            }

            holder.networkIndicator.setVisibility(hideNetworkIndicator ? View.GONE : View.VISIBLE);
        }
	}

    @Override
	protected View newView(Context context, int position, ViewGroup parent, int rowTypeId) {
		View view = null;
		GridViewHolder holder = new GridViewHolder();
        int type = this.getItemViewType(position);
        if (type == 0) {
            // Both layouts are inflated with a null parent. applyItemLayout then supplies the
            // AbsListView layout params that the grid needs.
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_invite, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_grid, null);
            holder.bottomBar = view.findViewById(R.id.bottom_bar);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.audioStateIcon = (ImageView) view.findViewById(R.id.iv_audio_state);
            holder.nameText = (TextView) view.findViewById(R.id.tv_username);
            holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.presenterIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
            holder.networkIndicator = view.findViewById(R.id.iv_network_indicator);
            holder.responseStateText = (TextView) view.findViewById(R.id.tv_response_state);
        }

		view.setTag(holder);
        ViewRecycler.trackView(this, view);
        applyItemLayout(context, view);
		return view;
	}

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Roster roster = super.getItem(position);
        return (roster == INVITE_ITEM) ? 0 : 1;
    }

    /**
     * Height is the second entry of a size constant times the display density, truncated by the
     * int cast. Tablets use squareSize180 and phones use bannerSize. For example, an entry of 100
     * at density 1.5 gives 150 px. Width always matches the parent.
     */
    private void applyItemLayout(Context context, View itemView) {
        float density = UiUtils2.getDisplayDensity(context);
        int height;
        if (UiUtils.isTablet(context)) {
            height = (int)(Constants.squareSize180[1] * density);
        } else {
            height = (int)(Constants.bannerSize[1] * density);
        }
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
