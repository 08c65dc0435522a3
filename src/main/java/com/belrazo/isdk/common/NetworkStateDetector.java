package com.belrazo.isdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from ConnectivityManager.
 */
public class NetworkStateDetector {

    public enum NetworkState {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    /**
     * NET_NO when nothing is connected, NET_WIFI on Wi-Fi, NET_MOBILE for any other connection.
     */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NET_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.NET_WIFI : NetworkState.NET_MOBILE;
    }
}
