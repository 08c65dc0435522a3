package com.belrazo.binder.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.util.Log;

/**
 * Hands the device's GCM registration id to the server as the user's device token, and records
 * in the GCM client whether the server has it.
 */
public class DeviceRegistry {
    private static final String TAG = DeviceRegistry.class.getSimpleName();

    public static void registerDevice(Context context, String registrationId) {
        Log.i(TAG, "registerDevice()");
        SdkProvider.getInstance().updateDeviceToken(registrationId);
        GCMRegistrar.setRegisteredOnServer(context, true);
    }

    /**
     * The server forgets the device when its token is cleared.
     */
    public static void unregisterDevice(Context context, String registrationId) {
        Log.i(TAG, "unregisterDevice()");
        SdkProvider.getInstance().updateDeviceToken("");
        GCMRegistrar.setRegisteredOnServer(context, false);
    }
}
