package com.belrazo.meetsdk;

import java.util.List;

/**
 * Reads are synchronous through getParticipants. Updates are asynchronous and report through the
 * Callback.
 */
public interface ParticipantManager {

    /**
     * Monitor participant events.
     */
    interface ParticipantListListener {
        /**
         * Called when the participants change.
         * @param manager a ParticipantManager.
         * @param participants a list of {@link MeetParticipant2}.
         */
        void onParticipantsChanged(ParticipantManager manager, List<MeetParticipant2> participants);
    }

    /**
     * Get current participants who are in this meeting.
     *
     * @return a list of {@link MeetParticipant2}.
     */
    List<MeetParticipant2> getParticipants();

    /**
     * @param participantId participant id.
     * @param callback with MeetError if failed.
     */
    void updateParticipant(String participantId, Callback<Void> callback);
}
