/*
 * Shared constants and data types for the video provider. They cover session and broadcast status
 * codes, enums that carry int codes, the join configuration and the roster record. MXAVProvider
 * indexes MXAVVideoStatus.values() by a native int, so that enum's order must keep each constant's
 * ordinal equal to its value.
 */
package com.belrazo.mxvideo;

import android.content.res.Resources;

public interface IMXAVConfig {
    /**
     * Read from the system display metrics once, when the interface is first initialized; it is
     * not tied to any one Context.
     */
    float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    int kAVSessionStatusNone = 0;
    int kAVSessionStatusJoining = 1;
    int kAVSessionStatusJoined = 2;
    int kAVSessionStatusLeaving = 3;
    int kAVSessionStatusLeft = 4;

    int kBroadcastStatusUndo = 0;
    int kBroadcastStatusDo = 1;
    int kBroadcastStatusRedo = 2;

    @SuppressWarnings("unused")
    class MXAVVideoConfConfig {
        public String meetId;
        public String rosterId;
        public String token;
        public MXAVMeetVideoQuality quality;
        public boolean isBroadcast;
        public boolean isPresenter;

        public String serverAddr;
        public int tcpPort;
        public int udpPort;

        public String serverUrl;
    }

    enum MXAVCameraType {
        INVALID(-1),
        FRONT(0x00),
        BACK(0x01);
        private int code;

        MXAVCameraType(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    enum MXAVActiveSpeakerMode {
        Pin(0x00),
        ActiveSpeaker(0x01),
        SpotlightedVideo(0x02);

        private int code;

        MXAVActiveSpeakerMode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    enum MXAVMeetVideoQuality {
        Low(0x00),
        Standard(0x01),
        High(0x02),
        HD(0x03);
        private int code;

        MXAVMeetVideoQuality(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /**
     * These ints repeat the codes of MXAVVideoSize below, 0 to 2, so changing one set means
     * changing the other.
     */
    int MX_VIDEOSIZE_90P = 0;
    int MX_VIDEOSIZE_180P = 1;
    int MX_VIDEOSIZE_360P = 2;

    enum MXAVVideoSize {
        SIZE_90P(0),
        SIZE_180P(1),
        SIZE_360P(2);

        private int code;
        MXAVVideoSize(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    enum MXAVVideoStatus {
        kAVVideoStatusUnspecified(0),
        kAVVideoStatusJoining(1),
        kAVVideoStatusJoined(2),
        KAVVideoStatusLeaving(3),
        KAVVideoStatusLeft(4);

        private int mValue;

        MXAVVideoStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    @SuppressWarnings("unused")
    class MXRoster {
        public String rosterId;
        public String name;
        public String firstName;
        public String lastName;
        public boolean isHost;
        public boolean isPresenter;
        public int vcState;
        public int acState;

        @Override
        public String toString() {
            // For rosterId id, name n, firstName f and lastName l this gives "id n[f:l]"; null
            // fields print as null.
            return rosterId + " " + name + "["+firstName+":"+lastName+"]";
        }
    };
}
