/*
 * Maps each connectivity broadcast to an SDK network type and pushes it into the NetworkNotifier
 * singleton, which notifies its observers only when the type differs from the one it last stored.
 */
package com.belrazo.isdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.NetworkStateDetector;

/**
 * This receives notification when network disconnected, switching between WIFI and WAN
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateDetector.NetworkState state = NetworkStateDetector.getNetworkState(context);

        switch (state) {
            case NET_WIFI:
                NetworkNotifier.getInstance().setNetworkType(BelrazoSdk.NetworkType.WIFI);
                break;
            case NET_NO:
                NetworkNotifier.getInstance().setNetworkType(BelrazoSdk.NetworkType.NONE);
                break;
            // Every state other than Wi-Fi or no network, including any unrecognized one, is
            // reported as WAN.
            default:
                NetworkNotifier.getInstance().setNetworkType(BelrazoSdk.NetworkType.WAN);
                break;
        }
    }
}
