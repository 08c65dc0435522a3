package com.belrazo.meetsdk;

import java.util.List;

public interface NetworkQualityMonitor {
    /**
     * Values 0 to 3 run from best to worst in declaration order.
     */
    enum NetworkQuality {
        Good(0),
        Medium(1),
        Weak(2),
        Bad(3),
        ;

        private int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown values fall back to Good. For example, fromValue(2) gives Weak, but fromValue(7)
         * and fromValue(-1) both give Good.
         */
        public static NetworkQuality fromValue(int value) {
            for (NetworkQuality quality : NetworkQuality.values()) {
                if (quality.getValue() == value) {
                    return quality;
                }
            }

            return NetworkQuality.Good;
        }
    }

    interface NetworkQualityListener {
        void onVoipDisconnected(NetworkQualityMonitor monitor, MeetError error);

        void onQualityChanged(NetworkQualityMonitor monitor, List<NetworkQualityEntry> entries);

        void onActiveSpeakersChanged(NetworkQualityMonitor monitor, List<MeetMember> members);
    }

    /**
     * Plain holder; participant and level stay null until assigned.
     */
    class NetworkQualityEntry {
        public MeetMember participant;
        public NetworkQuality level;
    }

    /**
     * Mute my audio.
     * @param callback with MeetError if failed.
     */
    void mute(Callback<Void> callback);

    /**
     * Unmute my audio.
     * @param callback with MeetError if failed.
     */
    void unmute(Callback<Void> callback);

    /**
     * Leave the audio of the meeting.
     * @param callback with MeetError if failed.
     */
    void leave(Callback<Void> callback);
}
