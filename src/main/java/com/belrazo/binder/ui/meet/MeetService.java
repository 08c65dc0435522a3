/*
 * Foreground service that stays alive while a meet runs. onCreate registers with the shared
 * BusProvider bus and posts TaggedRequest 146. It then enters the foreground with a notification
 * whose tap opens the meet activity with meet_foreground_notification set to true.
 * LiveMeetActivity reads that extra to navigate up when it closes. A start intent with the
 * END_MEET action stops the service. onDestroy posts TaggedRequest 147 and then unregisters.
 * Binding is not supported.
 */
package com.belrazo.binder.ui.meet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BrandedResources;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;

public class MeetService extends Service
{
    private final static String TAG = MeetService.class.getSimpleName();

    private Resources customResources;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.i(TAG, "onCreate()");

        // Paired with the unregister in onDestroy.
        BusProvider.getBus().register(this);

        TaggedRequest request = new TaggedRequest(146);
        BusProvider.getBus().post(request);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
        nb.setSmallIcon(R.drawable.mx_notification_small_icon);
        nb.setColor(BrandingManager.getInstance().getBrandingColor());
        nb.setContentTitle(getString(R.string.mx_notification_title));
        nb.setContentText(getString(R.string.Meet_In_Progress));

        Intent toStart = new Intent(this, Navigator.getActivityClass(4));
        toStart.putExtra("meet_foreground_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras with these.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, toStart, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(contentIntent);

        // The notification stays visible for as long as the service is in the foreground.
        super.startForeground(-1001, nb.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "onStartCommand(), intent={}", intent);

        if (null != intent) {
            String action = intent.getAction();
            // Calling equals on the constant also copes with a null action. Other actions leave
            // the service running.
            if ("belrazo.intent.action.END_MEET".equals(action)) {
                super.stopSelf();
            }
        }

        // Returns the base class's restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy()");

        super.onDestroy();

        TaggedRequest request = new TaggedRequest(147);
        // Posted after super.onDestroy but before unregistering.
        BusProvider.getBus().post(request);

        BusProvider.getBus().unregister(this);
    }

    @Override
    public Resources getResources()
    {
        // customResources is never assigned in this class, so each call wraps the system Resources
        // in a new BrandedResources.
        return (null == customResources) ? new BrandedResources(super.getResources()) : customResources;
    }

}
