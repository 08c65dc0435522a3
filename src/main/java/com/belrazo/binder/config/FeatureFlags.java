package com.belrazo.binder.config;

import com.belrazo.binder.callback.FeatureChecks;

/**
 * The meet options a user may pick when starting or joining a meet: video and audio follow the
 * organisation's Show_Meet_Video and Show_Meet_Audio settings, auto recording follows whether
 * meet recording is allowed.
 */
public class FeatureFlags {

    public static boolean isVideoEnabled() {
        return com.belrazo.binder.ui.feature.FeatureFlags.getInstance().isMeetVideoVisible();
    }

    public static boolean isAudioEnabled() {
        return com.belrazo.binder.ui.feature.FeatureFlags.getInstance().isMeetAudioVisible();
    }

    public static boolean isAutoRecordEnabled() {
        return FeatureChecks.isMeetRecordingAllowed();
    }
}
