package com.belrazo.meetsdk;

/**
 * getUserId is a String here.
 */
public interface MeetMember {
    /***
     * VoIP audio mute/unmute state of a member.
     */
    enum VideoState {
        None,
        Mute,
        Unmute,
    }

    /***
     * Telephony (dial-in) mute/unmute state of a member.
     */
    enum AudioState {
        None,
        Mute,
        Unmute,
    }

    /***
     * Presence state of a member.
     */
    enum MemberPresence {
        /**
         * Presence also carries camera state: the two in-meeting values differ only in whether the
         * camera is on.
         */
        NotIn,
        InCameraOn,
        InCameraOff,
    }

    /**
     * Get user ID of this member.
     *
     * @return user ID of this member.
     */
    String getUserId();

    /**
     * Check if this member is the current user.
     *
     * @return <code>true</code> if this member is the current user, <code>false</code> otherwise.
     */
    boolean isMyself();

    /**
     * Get the VoIP state of current member.
     *
     * @return VoIP state of current member.
     */
    VideoState getVoipState();

    /**
     * Get the telephony state of current member.
     *
     * @return telephony state of current member.
     */
    AudioState getTelephonyState();

    /**
     * Get the presence state of current member.
     *
     * @return presence state of current member.
     */
    MemberPresence getPresence();
}
