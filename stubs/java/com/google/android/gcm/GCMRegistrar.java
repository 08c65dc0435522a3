// Stand-in for the legacy GCM client (gcm.jar, not served); the GCM push service behind it is a plain stand-in that issues a local registration id.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** GCM needs nothing from the device beyond what every supported Android version has. */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new UnsupportedOperationException("No context to check the device");
        }
    }

    /** Throws IllegalStateException when the app declares no <package>.GCMIntentService. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(serviceComponent(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + serviceComponent(context).getClassName() + " in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /**
     * The stand-in push service answers at once: it issues a new registration id and hands it to
     * the app's GCMIntentService, as GCM would.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setComponent(serviceComponent(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setComponent(serviceComponent(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    /** Forgets the id, and that the server has it; returns the id that was stored. */
    static String clearRegistrationId(Context context) {
        String old = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).apply();
        return old;
    }

    private static ComponentName serviceComponent(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
