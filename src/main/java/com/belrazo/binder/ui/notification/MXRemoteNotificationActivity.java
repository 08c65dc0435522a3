/*
 * Has no UI of its own and finishes in every path. It logs the launch intent, then forwards it
 * only when the app delegate is initialized and the SDK is connected. Intents replayed from
 * recents, and those arriving while a meeting is in progress, are dropped.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

/**
 * Activity opened from a notification. It passes the launch intent to
 * PushNotificationHandler.process and then finishes.
 */
public class MXRemoteNotificationActivity extends Activity {

    private static final String TAG = MXRemoteNotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            Log.i(TAG, "extras = " + intent);
        }
        // The returned instance is unused; the call runs before the isInitialized check.
        BinderAppDelegate.getInstance();
        if (BinderAppDelegate.isInitialized()
                && SdkProvider.getInstance().isConnected()) {
            this.processIntent(intent);
        } else {
            super.finish();
        }
    }

    private void processIntent(Intent intent) {
        String msg = "calling activity: ";
        if (this.getCallingActivity() == null) {
            msg += "null";
        } else {
            msg += this.getCallingActivity().flattenToString();
        }

        Log.i(TAG, msg);

        // A relaunch from recents would replay the old notification intent, and a meeting in
        // progress suppresses handling, so in both cases the activity just finishes.
        if (!this.isLaunchedFromHistory() && !MeetManager.isMeetInProgress()) {
            PushNotificationHandler.process(this, intent);
        }

        super.finish();
    }

    /**
     * True when the activity was launched from recents.
     */
    private boolean isLaunchedFromHistory() {
        // Checks getIntent for null so a missing intent counts as not launched from history.
        return (this.getIntent() != null
                && (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
    }
}
