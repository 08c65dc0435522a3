/*
 * Exposes a meeting participant's state as read from the SDK: identity, names, pictures, roles,
 * and voip, telephony and video session flags. Call and presence states are derived by combining
 * these flags, and the update type is decoded from a bit field. The display name is built from
 * first and last name, falling back to the name property and then to the email. For the current
 * user, the voip state comes from a value set locally with setCallStatus rather than from the SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.binder.model.util.NameFormatter;
import org.apache.commons.lang3.StringUtils;

public class Roster extends Contact implements MeetMember {

    public static enum UpdateType {None, Voip, Telephony, Video, Tag}

    public enum InviteResponse {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2);
        int code;

        InviteResponse(int value) {
            code = value;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to WAIT_FOR_RESPONSE, so fromCode(5) returns WAIT_FOR_RESPONSE.
         */
        public static InviteResponse fromCode(int code) {
            for (InviteResponse v : InviteResponse.values()) {
                if (v.getCode() == code) {
                    return v;
                }
            }
            return WAIT_FOR_RESPONSE;
        }
    }

    private UserGroup team;
    /**
     * Bit masks for the update_types property, checked in getUpdateType.
     */
    private final int noneFlag = 0;
    private final int voipFlag = 1;
    private final int telephonyFlag = 2;
    private final int videoFlag = 4;
    private final int tagFlag = 8;
    private VideoState callStatus = VideoState.None;
    private AudioState muteStatus = AudioState.None;

    public Roster(BelrazoSdk sdk, String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * True only for the Voip and Telephony update types, so any roster whose update bits include
     * voip or telephony counts as in a call.
     */
    public boolean isInCallType() {
        UpdateType retValue = this.getUpdateType();
        return retValue == UpdateType.Voip || retValue == UpdateType.Telephony;
    }

    @Override
    public String getUserId() {
        return getString("id");
    }

    @Override
    public boolean isMyself() {
        return getBoolean("is_myself");
    }

    @Override
    public String getGroupId() {
        return getString("org_id");
    }

    @Override
    public VideoState getVoipState() {
        // For other members, not being in a voip session gives None; otherwise the voip mute flag
        // chooses Mute or Unmute.
        return this.isMyself() ? callStatus : !this.isInVoipSession() ? VideoState.None : this.isVoipMuted() ? VideoState.Mute : VideoState.Unmute;
    }

    @Override
    public AudioState getTelephonyState() {
        return !this.isInTelephonySession() ? AudioState.None : this.isTelephoneMuted() ? AudioState.Mute : AudioState.Unmute;
    }

    public void setCallStatus(VideoState status) {
        callStatus = status;
    }

    @Override
    public MemberPresence getPresence() {
        // Camera state is reported only inside a video session, where broadcasting gives
        // InCameraOn and otherwise InCameraOff; outside a session the result is NotIn.
        return isInVideoSession() ? (this.isBroadcasting() ? MemberPresence.InCameraOn : MemberPresence.InCameraOff) : MemberPresence.NotIn;
    }

    public UpdateType getUpdateType() {
        int updateTypes = getInt("update_types");
        // Only one type is returned even when several bits are set, checked in the order voip,
        // telephony, video, tag. For example, 6 (telephony 2 plus video 4) gives Telephony, and
        // 16, which has no known bit, gives None.
        return updateTypes == noneFlag ? UpdateType.None : (updateTypes & voipFlag) == voipFlag ? UpdateType.Voip : (updateTypes & telephonyFlag) == telephonyFlag ? UpdateType.Telephony : (updateTypes & videoFlag) == videoFlag ? UpdateType.Video : (updateTypes & tagFlag) == tagFlag ? UpdateType.Tag : UpdateType.None;
    }

    @Override
    public String toString() {
        return "[RosterId="+getUserId()+" identityId="+getUniqueId2()+" email="+getEmail()
                +" isPresenter="+isPresenter()+" isHost="+isHost2()+" orgId="+getGroupId()
                +" ssrc="+getSsrc()+"]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Roster that = (Roster) o;
        // Equality compares only the id property, not the object and item ids that EntityBase
        // uses.
        return StringUtils.equals(that.getUserId(), getUserId());
    }

    public String getUniqueId2() {
        return getString("unique_id");
    }

    public boolean isInVoipSession() {
        return getBoolean("is_in_voip_session");
    }

    public boolean isInTelephonySession() {
        return getBoolean("is_in_telephony_session");
    }

    public boolean isTelephoneMuted() {
        return getBoolean("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        return getBoolean("is_voip_muted");
    }

    public boolean isInVideoSession() {
        return getBoolean("is_in_video_session");
    }

    public boolean isBroadcasting() {
        return getBoolean("is_broadcast");
    }

    @Override
    public boolean isOwner() {
        return getBoolean("is_owner");
    }

    public boolean isPresenter() {
        return getBoolean("is_presenter");
    }

    public boolean isHost2() {
        return getBoolean("is_host");
    }

    public boolean isOnlineStatus() {
        return getBoolean("isonline");
    }

    public boolean isTeam() {
        return getBoolean("is_team");
    }

    public UserGroup getTeam() {
        String newTeamId = super.getString("team");
        // An empty or missing team id clears the stored team. A new UserGroup is made only when
        // the id changes, with the current user's id from the SDK as its object id.
        if (StringUtil.isNullOrEmpty(newTeamId)) {
            this.team = null;
        } else {
            if (this.team == null || !newTeamId.equals(this.team.getItemId())) {
                this.team = new UserGroup();
                this.team.setItemId(newTeamId);
                this.team.setObjectId(sdk.getUserId());
            }
        }

        return this.team;
    }

    @Override
    public String getFirstName() {
        return getString("first_name");
    }

    @Override
    public String getLastName() {
        return getString("last_name");
    }

    @Override
    public String getDisplayName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        boolean isChineseName = false;
        // Name order depends on whether the first character of the last name is CJK, so an empty
        // last name always gives first-then-last order.
        if (!StringUtils.isEmpty(lastName)) {
            isChineseName = NameFormatter.isCjkCharacter(lastName.charAt(0));
        }

        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        String fullName;
        // With first name A and last name B the result is "A B"; with a CJK last name it is last
        // then first with no space. If both names are empty, the name property is used instead.
        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            if (isChineseName) {
                fullName = String.format("%s%s", lastName, firstName);
            } else {
                fullName = String.format("%s %s", firstName, lastName);
            }
        } else {
            fullName = getString("name");
        }

        // Trimming removes the space left when only one part is present, so "A " becomes "A"; an
        // empty or null result falls back to the email.
        return StringUtils.isEmpty(fullName) ? getEmail() : fullName.trim();
    }

    @Override
    public String getEmail() {
        return getString("email");
    }

    public String getPicture4x2() {
        return getString("picture4x");
    }

    public String getPicture2x2() {
        return getString("picture2x");
    }

    public String getPicture2() {
        return getString("picture");
    }

    public InviteResponse getInviteResponse() {
        return InviteResponse.fromCode(getInt("invite_response"));
    }

    public long getParticipantNumber() {
        return super.getLong("participant_number");
    }

    public long getSsrc() {
        return this.getLong("ssrc");
    }

    public static String lookupRosterId(BelrazoSdk sdk, String boardId, String itemId) {
        // Returns null when any argument is null, without querying the SDK.
        return (sdk == null || boardId == null || itemId == null) ? null : sdk.getString(boardId, itemId, "id");
    }

    public static boolean isMxWebRoster(String rosterId) {
        return rosterId != null && rosterId.startsWith("mxweb");
    }

    /**
     * Audio is on when the roster is in a voip or telephony session and not muted there.
     */
    public boolean isAudioOn() {
        return (isInVoipSession() && !isVoipMuted()) || (isInTelephonySession() && !isTelephoneMuted());
    }
}
