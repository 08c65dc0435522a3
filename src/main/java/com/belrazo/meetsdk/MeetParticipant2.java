package com.belrazo.meetsdk;

/**
 * A chat message: its sender and its creation time.
 */
public interface MeetParticipant2 {

    /**
     * Get data of {@link MeetMember}.
     *
     * @return data of {@link MeetMember}.
     */
    MeetMember getMember();

    /**
     * Get the creation time of this MeetParticipant2.
     *
     * @return creation time.
     */
    long getCreatedTime();
}
