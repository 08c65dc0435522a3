/*
 * Audio source contract: network-quality monitoring plus a listener told when the provider stops.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.NetworkQualityMonitor;

public interface AudioProvider extends NetworkQualityMonitor {

    public interface ProviderListener {
        void onStopped(NetworkQualityMonitor sender);
    }

}
