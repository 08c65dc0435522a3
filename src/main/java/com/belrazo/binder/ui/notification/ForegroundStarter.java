package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.belrazo.binder.R;

/**
 * Keeps a service in the foreground on Android 8 and later, where a foreground notification needs
 * a channel: the service's notification (id -1000) is posted again on a quiet channel of its own.
 */
class ForegroundStarter {
    private static final String CHANNEL_ID = "notification_service";

    static void start(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.mx_notification_title), NotificationManager.IMPORTANCE_MIN));
        }
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .build();
        service.startForeground(-1000, notification);
    }
}
