package com.belrazo.binder.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.belrazo.util.Log;

/**
 * Registers this device for GCM push through the GCM client. GCMIntentService receives the
 * registration id and hands it to DeviceRegistry, which tells the server.
 */
public class GcmRegistrar {
    private static final String TAG = GcmRegistrar.class.getSimpleName();

    /** The sender id GCMIntentService is created with. */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Throws UnsupportedOperationException when the device can't use GCM, and
     * IllegalStateException when the manifest lacks what GCM needs.
     */
    public void initialize(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
    }

    /**
     * Asks GCM for a registration id when there is none yet; with one, only registers it with the
     * server when that hasn't happened.
     */
    public void register(Context context) {
        String regId = GCMRegistrar.getRegistrationId(context);
        if (TextUtils.isEmpty(regId)) {
            Log.i(TAG, "register(): requesting a registration id");
            GCMRegistrar.register(context, SENDER_ID);
        } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
            DeviceRegistry.registerDevice(context, regId);
        }
    }

    public void unregister(Context context) {
        if (!TextUtils.isEmpty(GCMRegistrar.getRegistrationId(context))) {
            Log.i(TAG, "unregister()");
            GCMRegistrar.unregister(context);
        }
    }
}
