/*
 * Runs as a foreground service that keeps the push connection in step with the user's login state.
 * A handler polls a lastuser.pb file every 100 ms. When the file appears, the service copies it
 * into the NotificationClient data directory and connects, using a server factory chosen from the
 * domain passed in the start intent. When the file disappears, the client is cleaned up and the
 * copy deleted; while it stays, a newer file is copied again. A wifi lock is held from onCreate to
 * onDestroy, and a bound client's binder is watched for death.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.sdk.common.MXClientHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import org.apache.commons.io.FileUtils;

public class NotificationService extends Service {

    /**
     * Mirrors whether lastuser.pb existed at the last poll; a change in either direction triggers
     * onUserStateChange.
     */
    private boolean userLoggedIn;

    private static final String TAG = NotificationService.class.getSimpleName();

    private File lastUserFile;
    /**
     * Taken from the start intent and read only when a login triggers a connect, so a later change
     * takes effect at the next login.
     */
    private String domain; //bash_domain

    /**
     * Modification time of the last copied lastuser.pb; each poll compares the file against it to
     * spot updates.
     */
    private long lastUserModified = 0;

    private IBinder remoteClient = null;

    private WifiManager.WifiLock wifiLock = null;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    checkLastUserFile(lastUserFile);
                    // Rescheduling on every run keeps the poll going every 100 ms until onDestroy
                    // removes message 100.
                    handler.sendEmptyMessageDelayed(100, 100);
                    break;
                }
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public NotificationService() {
        this.userLoggedIn = false;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        acquireWifiLock();

        // Both branches call startForeground with id -1000 and an empty Notification. On API 18
        // and above, InnerService is started first and does the same with that id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1000, new Notification());
        } else {
            Intent innerIntent = new Intent(this, InnerService.class);
            startService(innerIntent);
            startForeground(-1000, new Notification());
        }
        // init must come first, because getDataDir reads the directory it sets.
        NotificationClient.getInstance().init(this);
        userLoggedIn = false;
        String curFolder = NotificationClient.getDataDir();
        // Drops the last seven characters of the data directory, so .../binder.data.remote becomes
        // .../binder.data/lastuser.pb, a file outside the data directory that backupLastUser
        // copies into it.
        String srcPath = curFolder.subSequence(0, curFolder.length() - 7) + "/lastuser.pb";
        lastUserFile = new File(srcPath);
        handler.sendEmptyMessageDelayed(100, 100);
        ForegroundStarter.start(this);
    }

    private void acquireWifiLock() {
        Log.d(TAG, "Taking wifi lock");
        if (wifiLock == null) {
            final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiLock = wm.createWifiLock("Example_Notification_Service");
            // Not reference counted, so the single release in onDestroy frees the lock however
            // many times acquire ran.
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        Log.d(TAG, "Releasing wifi lock");
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    private void backupLastUser() {
        String curFolder = NotificationClient.getDataDir();
        String dstPath = curFolder + "/lastuser.pb";
        Log.d(TAG, "lastuser path = " + lastUserFile.getPath() + "\n" + dstPath);
        File dstFile = new File(dstPath);
        // The time is recorded before copying, so the next poll sees the file as already handled;
        // a failed copy is only printed.
        if (lastUserFile.exists()) {
            lastUserModified = lastUserFile.lastModified();
            try {
                FileUtils.copyFile(lastUserFile, dstFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "UnLogin");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            // Both extras are optional; an absent one leaves the earlier value in place.
            if (intent.hasExtra("belrazo.push.intentservice")) {
                BasePushIntentService.setPushIntentServiceClassName(intent.getStringExtra("belrazo.push.intentservice"));
            }

            if (intent.hasExtra("belrazo.push.bash_domain")) {
                domain = intent.getStringExtra("belrazo.push.bash_domain");
            }
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the poll loop before the lock is released.
        handler.removeMessages(100);
        releaseWifiLock();
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Every bind gets the same stub, whose one call registers a client binder.
        return connectionCallback;
    }

    private void checkLastUserFile(File lastUserFile) {
        // Existence is compared with the last known state, so a login or logout is handled once
        // per change rather than on every poll.
        if (lastUserFile.exists() != userLoggedIn) {
            userLoggedIn = lastUserFile.exists();
            onUserStateChange();
        } else if (userLoggedIn) {
            if (lastUserFile.lastModified() > lastUserModified) {
                Log.d(TAG, "lastuser.pb update.");
                backupLastUser();
            }
        }
    }

    private void onUserStateChange() {
        Log.d(TAG, "onUserStateChange");
        if (userLoggedIn) {
            buildNotificationConnect();
        } else {
            disconnectNotification();
        }
    }

    private void disconnectNotification() {
        Log.d(TAG, "disconnectNotification");
        NotificationClient.getInstance().cleanup();
        // Deletes the copy in the data directory, not the watched lastuser.pb. forceDelete throws
        // when the file is missing, and that is printed and ignored.
        File srcFile = new File(NotificationClient.getDataDir() + "/lastuser.pb");
        try {
            FileUtils.forceDelete(srcFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void buildNotificationConnect() {
        Log.d(TAG, "buildNotificationConnect");
        connectNotification();
    }

    private void connectNotification() {
        // Backs up first so lastUserModified matches the file before connecting. Without a domain,
        // the app delegate's server factory is used.
        backupLastUser();
        if (!TextUtils.isEmpty(domain)) {
            NotificationClient.getInstance().connect(this, MXClientHelper.getSDKBizServerFactory(domain));
        } else {
            NotificationClient.getInstance().connect(this, BinderAppDelegate.getInstance().getBizServerFactory());
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.d(TAG, "dump");
        super.dump(fd, writer, args);
    }

    private class BinderDeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied()");
            // Unlinks the shared recipient and forgets the dead client.
            if (remoteClient != null) {
                remoteClient.unlinkToDeath(deathRecipient, 0);
                remoteClient = null;
            }
        }
    }

    private IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient();

    private IRemoteNotificationService.Stub connectionCallback = new IRemoteNotificationService.Stub() {

        @Override
        public void registerClient(IBinder clientService) {
            // Unlinking the old client first stops its later death from clearing the newly
            // registered one, since both use the same recipient.
            if (remoteClient != null) {
                remoteClient.unlinkToDeath(deathRecipient, 0);
            }
            remoteClient = clientService;
            try {
                remoteClient.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };

    public static class InnerService extends Service {

        public InnerService() {
        }

        @Override
        public void onCreate() {
            Log.i(NotificationService.TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(NotificationService.TAG, "InnerService -> onStartCommand");
            // Uses the same id -1000 as NotificationService, then stops itself right away.
            startForeground(-1000, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported and always throws.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(NotificationService.TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }

    }
}
