package com.belrazo.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.util.Log;

/**
 * MXNotificationManager which could handle MXNotification.
 * Caller should forward all the notifications received from GCM to MXNotificationManager,
 * and then check if this notification need be handled or not by MXNotificationManager.
 *
 */
public class MXNotificationManager {

    private static final String TAG = MXNotificationManager.class.getSimpleName();

    /**
     * Key used in notification intent that contains the notification message text.
     */
    public static final String BELRAZO_MESSAGE_TITLE_TEXT = "com_belrazo_sdk_message_title";
    /**
     * Key used in notification intent that contains the binder id.
     */
    public static final String BELRAZO_MESSAGE_BINDER_ID = "board_id";
    /**
     * Key used in notification intent that contains the alert sound info.
     */
    public static final String BELRAZO_MESSAGE_ALERT_SOUND = "com_belrazo_sdk_alert_sound";
    /**
     * Key used in notification intent that contains the flag whether to show the notification.
     */
    public static final String BELRAZO_MESSAGE_SHOW_NOTIFICATION = "com_belrazo_sdk_show_notification";

    /**
     * Whether need to show notification to end user.
     */
    public static boolean needShowNotification(Intent notificationIntent) {
        // A null intent and an intent without the extra both give false. The notification is shown
        // only when BELRAZO_MESSAGE_SHOW_NOTIFICATION was set to true.
        if (notificationIntent != null) {
        	return notificationIntent.getBooleanExtra(MXNotificationManager.BELRAZO_MESSAGE_SHOW_NOTIFICATION, false);
        } else {
        	Log.e(TAG, "needShowNotification(), intent is null");
        	return false;
        }
    }

    /**
     * Returns NotificationUtils' verdict on whether this intent belongs to the SDK, unchanged. Per
     * the class contract, every received push goes through here before processMXNotification.
     */
    public static boolean preProcessMXNotification(Context context,Intent intent) {
        Log.d(TAG, "preProcessMXNotification with intent: {}", intent);
        boolean res = NotificationUtils.preProcessBelrazoNotification(intent);
        Log.d(TAG, "Is it an Examplechat notification? {}", res);
        return res;
    }

    /**
     * Process push notification. Fire notification to the user on
     * the indicated status bar event.
     * The system will create Notification or Toast according to notification content.
     * @param context the context of app.
     * @param notificationIntent    provides the display content and customizations for the notification.
     * @return true if create notifications successfully; false if cannot create notifications.
     */
    public static boolean processMXNotification(Context context, Intent notificationIntent) {
       return NotificationUtils.processMXNotification(context, notificationIntent);
    }

    /**
     * Gets the PendingIntent associated with the notification.
     * @param context   the context of app.
     * @param notificationIntent    provides the display content and customizations for the notification.
     * @param defaultNotifyId The id type refer a default notification intent .
     * @return the PendingIntent associated with the notification, otherwise null.
     */
    public static PendingIntent getMXNotificationIntent(Context context, Intent notificationIntent, int defaultNotifyId){
        // May return null, as documented above, so check the result before attaching it to a
        // notification.
        return NotificationUtils.createRemoteActivityIntent(context, notificationIntent, defaultNotifyId);
    }
}
