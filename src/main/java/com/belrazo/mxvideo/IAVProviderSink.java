package com.belrazo.mxvideo;

/**
 * Receives the video engine's notifications, forwarded by MXAVProvider.
 */
public interface IAVProviderSink {
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcasted);

    void onAVStatusErrorNotification(int code, int codetype);

    void onAVVideoBroadcasted(int broadcasted, String rosterID);

    void onAVVideoBlockedStatus(boolean isBlocked, String rosterID);

    void onAVVideoSizeChanged(int width, int height, String rosterID);

    void onAVVideoActiveSpeakerChanged(String rosterID);

    void onAVVideoSpotlightChanged(String rosterID);

    void onAVVideoSelfVideoEnabled(boolean isEnabled);
}
