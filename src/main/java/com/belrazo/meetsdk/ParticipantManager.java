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
         * Called when messages are added.
         * @param manager a ParticipantManager.
         * @param messages a list of {@link MeetParticipant2}.
         */
        void onMessagesAdded(ParticipantManager manager, List<MeetParticipant2> messages);
    }

    /**
     * Get the chat messages of this meeting.
     *
     * @return a list of {@link MeetParticipant2}.
     */
    List<MeetParticipant2> getMessages();

    /**
     * @param text the message to send.
     * @param callback with MeetError if failed.
     */
    void sendChat(String text, Callback<Void> callback);
}
