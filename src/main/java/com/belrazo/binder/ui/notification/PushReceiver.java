/*
 * Receives the push broadcast and redirects the same intent to a service in the app's own package.
 * The service class is named by BasePushIntentService or by the default. startWakefulService holds
 * a wake lock until the service calls completeWakefulIntent. The result code is set only for
 * ordered broadcasts.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * BroadcastReceiver to receive push intent
 */

public class PushReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                getServiceClassName(context));
        startWakefulService(context, (intent.setComponent(comp)));
        // setResultCode applies only to ordered broadcasts, hence the check.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Subclasses can override this to target a different service class.
     */
    protected String getServiceClassName(Context context) {
        return resolveServiceClassName(context);
    }

    /**
     * With no name registered, the default is the package name followed by ".MXPushIntentService".
     */
    final static String resolveServiceClassName(Context context) {
        String className = BasePushIntentService.getPushIntentServiceClassName();
        if (className == null) {
            // Host application doesn't use their customized MXPushIntentService
            // Try to find default service class name
            className = context.getPackageName() + ".MXPushIntentService";
        }
        return className;
    }
}
