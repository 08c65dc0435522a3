/*
 * Receives GCM callbacks and passes them on to the binder push layer. A new registration id goes
 * to DeviceRegistry.registerDevice. An unregistration is forwarded to DeviceRegistry only when
 * GCMRegistrar reports the device as registered on the server. Each incoming message is handed to
 * NotificationUtils. Deleted-message notices and errors are only logged, while recoverable errors
 * are logged and then decided by the base class.
 */
package com.prisavik.apps.msc;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.belrazo.binder.push.DeviceRegistry;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.util.Log;

/**
 *	GCM Intent Service
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        DeviceRegistry.registerDevice(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // When GCMRegistrar does not report a server registration, no server call is made and the
        // callback is only logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            DeviceRegistry.unregisterDevice(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i(TAG, "onMessage");
        NotificationUtils.handleIncomingMessage(context, intent, true);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Returns the base class's answer unchanged, so the GCM library's own retry decision
        // applies.
        return super.onRecoverableError(context, errorId);
    }

}
