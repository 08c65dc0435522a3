package org.webrtc.belrazo;

/**
 * Receives the audio conference notifications that MXRTCMediaModel forwards from native code.
 */
public interface MXRTCMediaModelCallback {
    void onACNetworkIndication(int connType, int latency, int lossratio);

    void onACRostersNetwork(MXRosterNetwork[] rostersNetwork);

    void onACStreamActivedSpeakers(long[] activeSpeakers);

    void onACStreamStatusJoined();

    void onACStreamStatusJoining();

    void onACStreamStatusLeft();

    void onACStreamStatusError(int iError, int aErrorType);

    void onACDeviceVolumeLevel(long aPlaybackVolume, long aRecordingLevel);
}
