package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the application is started, from the application's activity
 * lifecycle callbacks, and tells its listeners when the app goes to the foreground or the
 * background. A configuration change (rotation) recreates an activity without leaving the
 * foreground.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ForegroundMonitor.class.getSimpleName();

    public interface ForegroundListener {
        default void onBecameForeground() {
            onForeground();
        }

        default void onBecameBackground() {
            onBackground();
        }

        default void onForeground() {
        }

        default void onBackground() {
        }
    }

    private static ForegroundMonitor instance;

    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;
    private boolean changingConfigurations = false;

    /**
     * Registers the monitor with the application once; later calls return the same monitor.
     */
    public static synchronized ForegroundMonitor init(Application application) {
        if (instance == null) {
            instance = new ForegroundMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundMonitor get(Application application) {
        return init(application);
    }

    public static ForegroundMonitor getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return init((Application) context.getApplicationContext());
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isInForeground() {
        return isForeground();
    }

    public boolean isInBackground() {
        return !isForeground();
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (changingConfigurations) {
            changingConfigurations = false;
            return;
        }
        if (startedCount++ == 0) {
            Log.i(TAG, "became foreground");
            for (ForegroundListener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            changingConfigurations = true;
            return;
        }
        if (startedCount > 0 && --startedCount == 0) {
            Log.i(TAG, "became background");
            for (ForegroundListener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
