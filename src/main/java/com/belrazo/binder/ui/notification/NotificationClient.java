/*
 * Holds the process-wide link to the push SDK. It picks a cache directory, then configures and
 * starts the SDK with server addresses and a user agent string from an AppConfigProvider. It
 * rebroadcasts each SDK notification inside the app. init must run before connect and before
 * getDataDir, because it sets the directory both read. cleanup resets and drops the SDK reference,
 * and a later connect fetches and configures it again.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.app.AppConfigProvider;
import com.belrazo.binder.ui.app.DefaultAppConfigProvider;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.util.Log;

import java.io.File;

public class NotificationClient implements BelrazoSdk.NotificationListener {


    private Context context;

    private static NotificationClient instance = null;
    private BelrazoSdk sdk;
    private String dataDir;
    private AppConfigProvider providerFactory;
    private static final String TAG = NotificationClient.class.getSimpleName();

    /**
     * The second check runs under the class lock, so concurrent first calls create only one
     * instance.
     */
    public static NotificationClient getInstance() {

        if (instance == null) {
            synchronized (NotificationClient.class) {
                if (instance == null) {
                    instance = new NotificationClient();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the singleton's field, so getInstance and init must have run first.
     */
    static String getDataDir() {
        return instance.dataDir;
    }


    private void initDataDir() {

        // Prefers the app's external files area. When getExternalFilesDir returns null, internal
        // storage is used instead; both paths end in binder.data.remote.
        File path = context.getExternalFilesDir(null) != null ? new File(context.getExternalFilesDir(null), "binder.data.remote")
                : null;
        if (path == null) {
            Log.d(TAG, "external storage is not currently mounted");
            path = new File(context.getFilesDir(), "binder.data.remote");

        }
        // Creates the directory together with any missing parents.
        if (!path.exists()) {
            path.mkdirs();
        }
        dataDir = path.getAbsolutePath();
    }


    void init(Context context) {
        this.context = context;
        initDataDir();
    }

    private boolean connected = false;

    public void connect(Context context, AppConfigProvider provider) {

        this.context = context;
        this.providerFactory = provider;

        // A null provider is swapped for the default one, but the SDK below is set up only when
        // the caller passed a non-null provider.
        if (providerFactory == null) {
            providerFactory = new DefaultAppConfigProvider();
        }

        FeatureFlags.getInstance().setContext(context);
        if (provider != null) {
            SdkConfig sdkConfig = new SdkConfig();
            sdkConfig.appName = buildUserAgentInfo();
            sdkConfig.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            // Relies on init having run; otherwise dataDir is still null here.
            sdkConfig.cachePath = dataDir;
            sdkConfig.domainUrl = providerFactory.getProvider().getDomainUrl();
            sdkConfig.domainWss = providerFactory.getProvider().getWssUrl();
            sdkConfig.subscriptionDataOff = true;
            sdk = SdkProvider.getSdk();
            sdk.init(sdkConfig);
            sdk.addNotificationListener(this);
        }

    }

    /**
     * Joins five parts with slashes: provider user agent, the fixed 4.0.23, provider version code,
     * device model and OS release. For example, user agent UA, version code 57, model M and
     * release 9 give UA/4.0.23/57/M/9.
     */
    private String buildUserAgentInfo() {
        StringBuffer userAgent = new StringBuffer();
        if (providerFactory != null) {
            userAgent.append(providerFactory.getProvider().getUserAgent());
        }
        userAgent.append("/");
        userAgent.append("4.0.23");
        userAgent.append("/");
        if (providerFactory != null) {
            userAgent.append(providerFactory.getProvider().getVersionCode());
        }
        userAgent.append("/");
        userAgent.append(Build.MODEL);
        userAgent.append("/");
        userAgent.append(Build.VERSION.RELEASE);
        return userAgent.toString();
    }

    //// cleanup sdk
    public void cleanup() {
        Log.e(TAG, "cleanup");
        if (sdk != null) {
            sdk.reset();
            sdk = null;
        }
        NotificationUtils.prepare();
    }

    @Override
    public void onNotification(Bundle notification) {
        // The broadcast is limited to this app's package, and the empty "belrazo" extra is set
        // before the notification's own extras.
        Intent intent = new Intent("com.belrazo.push.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("belrazo", "");
        // The notification's extras are added after the marker, so a belrazo key inside them
        // replaces the empty value.
        intent.putExtras(notification);
        context.sendBroadcast(intent);
    }
}
