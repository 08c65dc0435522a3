/*
 * Runs push intents on the IntentService worker thread, one at a time. Only the RECEIVE action
 * reaches the subclass's handlePushIntent, with the application context. Every intent, handled or
 * not, releases the wake lock that PushReceiver took with startWakefulService. The static class
 * name set here is what PushReceiver uses to pick the service to start.
 */
package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belrazo.util.Log;

public abstract class BasePushIntentService extends IntentService {
	private static final String TAG = BasePushIntentService.class.getSimpleName();

    /**
     * Static and shared with PushReceiver.resolveServiceClassName; while null, the receiver falls
     * back to a default class name.
     */
    private static String pushIntentServiceClassName;

    public static String getPushIntentServiceClassName() {
        return pushIntentServiceClassName;
    }

    public static void setPushIntentServiceClassName(String pushIntentServiceClassName) {
        BasePushIntentService.pushIntentServiceClassName = pushIntentServiceClassName;
    }

	public BasePushIntentService() {
		super("PushIntentService");
	}

    @Override
    final protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent called with intent:" + intent);
        Context context = getApplicationContext();
        String action = intent.getAction();
       
        // The finally block releases the wake lock even when the action does not match or the
        // subclass throws.
        try {
        	if("com.belrazo.push.intent.RECEIVE".equals(action)) {
        		handlePushIntent(context, intent);
        	}
        } finally {
            PushReceiver.completeWakefulIntent(intent); // Always release the wake lock.
        }
    }
	
	protected abstract void handlePushIntent(Context context, Intent intent);
}
