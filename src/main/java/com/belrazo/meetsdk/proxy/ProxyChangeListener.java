/*
 * Forwards system proxy-change broadcasts to a single callback. create stores the callback, and
 * start then registers a broadcast receiver on the application context; each matching broadcast
 * calls the callback if one is set.
 */
package com.belrazo.meetsdk.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;

public class ProxyChangeListener {

    private static final String tag = ProxyChangeListener.class.getSimpleName();

    private Context context;

    public static ProxyChangeListener create(Context context, ProxyChangeCallback delegate) {
        ProxyChangeListener listener = new ProxyChangeListener(context);
        listener.callback = delegate;
        return listener;
    }

    public interface ProxyChangeCallback {
        void onProxyChanged();
    }

    private ProxyChangeCallback callback = null;

    private ProxyChangeReceiver receiver = null;

    private ProxyChangeListener(Context context) {
        this.context = context;
    }

    public void start() {
        registerProxyReceiver();
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onProxyChanged();
        }
    }

    private void registerProxyReceiver() {
        // This guard makes repeated start calls register only one receiver.
        if (receiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Proxy.PROXY_CHANGE_ACTION);

        receiver = new ProxyChangeReceiver();
        // Registering on the application context ties the receiver to the application's lifetime
        // rather than to the context passed to create.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    private class ProxyChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, and this check repeats it before notifying.
            if (intent.getAction().equals(Proxy.PROXY_CHANGE_ACTION)) {
                notifyCallback();
            }
        }
    }
}
