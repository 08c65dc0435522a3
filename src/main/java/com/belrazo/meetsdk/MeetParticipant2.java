package com.belrazo.meetsdk;

/**
 * getUserId returns a long here, while MeetMember.getUserId returns a String.
 */
public interface MeetParticipant2 {

    /**
     * Get data of {@link MeetMember}.
     *
     * @return data of {@link MeetMember}.
     */
    MeetMember getMember();

    /**
     * Get User ID of this MeetParticipant2.
     *
     * @return current user ID.
     */
    long getUserId();
}
