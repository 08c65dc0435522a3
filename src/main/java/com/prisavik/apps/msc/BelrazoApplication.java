/*
 * Sets up the app process. After the base-class setup it restores the stored user id, installs
 * this app's factories for push UI, services, app features and pages, and registers LoginActivity
 * with Navigator. Only then does it run initApp. It then creates the GCM registrar and subscribes
 * to SDK cache-state changes, so that GCM registration follows the user's sync state: any state
 * other than NONE registers the device, and NONE unregisters it. The total setup time is logged in
 * milliseconds.
 */
package com.prisavik.apps.msc;

import com.prisavik.apps.msc.login.LoginActivity;
import com.belrazo.autocomplete.LocationFeatureProvider;
import com.belrazo.autocomplete.LocationPageFactory;
import com.belrazo.binder.BinderApplication;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.push.GcmRegistrar;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageViewFactoryHolder;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.recurrence.RecurrenceConverterProvider;
import com.belrazo.util.Log;

public class BelrazoApplication extends BinderApplication implements BelrazoSdk.CacheStateListener {

    private static final String TAG = BelrazoApplication.class.getSimpleName();

    /**
     * Assigned in initGcm before initialize runs, so it stays set even when initialize throws. It
     * is null only until onCreate reaches initGcm, which is why the cache callback checks it.
     */
    private GcmRegistrar gcmRegistrar;

    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();
        BinderAppDelegate.readUserIdFromLocal(this);

        BinderAppDelegate.getInstance().setPushFactory(new BelrazoUiFactory());
        BinderAppDelegate.getInstance().setServiceFactory(new RecurrenceConverterProvider());
        BinderAppDelegate.getInstance().setAppFactory(new LocationFeatureProvider());

        PageViewFactoryHolder.setFactory(new LocationPageFactory());

        Navigator.registerActivity(20, LoginActivity.class);

        // Runs only after the factories and the login activity are registered, so initApp starts
        // with them in place.
        super.initApp();

        initGcm();

        // Registered after initGcm, so a callback arriving from here on finds gcmRegistrar already
        // created.
        SdkProvider.getInstance().addCacheStateListener(this);

        long endTime = System.currentTimeMillis();

        // The elapsed wall-clock time, e.g. a start of 1000 and an end of 1250 logs 250 ms.
        Log.i(TAG, String.format("initialization cost %d ms", (endTime - startTime)));
    }

    /**
     * Only UnsupportedOperationException and IllegalStateException from initialize are printed and
     * swallowed, so app start continues without GCM. Any other exception propagates out of
     * onCreate.
     */
    private void initGcm () {
        gcmRegistrar = new GcmRegistrar();
        try {
            gcmRegistrar.initialize(this);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCacheStateChanged(BelrazoSdk.SyncState userState, int CacheState) {
        if (userState != null) {
            if (userState != BelrazoSdk.SyncState.NONE) {
                Log.i(TAG, "GCM register()");
                if (gcmRegistrar != null) {
                    gcmRegistrar.register(this);
                }
            } else {
                Log.i(TAG, "GCM unregister()");
                if (gcmRegistrar != null) {
                    gcmRegistrar.unregister(this);
                }
            }
        }
    }

}
