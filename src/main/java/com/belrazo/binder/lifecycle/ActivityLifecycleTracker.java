/*
 * Tracks which activity is currently resumed and whether the app's process is in the foreground,
 * and reports both to one LifecycleListener. Call setApplication before register. Without an
 * Application, register and unregister do nothing and the foreground check always reports
 * background. The resumed and stopped callbacks recompute the background state by asking
 * ActivityManager for running processes, and they notify only when the result differs from the
 * stored flag. A destroy clears the current activity only when it is the activity being destroyed.
 */
package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

/**
 * Activity life cycle tracker
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Created lazily under the class lock in getInstance. The constructor is the implicit public
     * one, so direct construction is still possible.
     */
    private static ActivityLifecycleTracker instance = null;
    private Activity currentActivity;
    private Application application;
    private LifecycleListener listener;
    /**
     * Starts false. So a first check that finds the process not in the foreground fires
     * onAppStateChanged(true), while a first foreground result fires nothing.
     */
    protected boolean appInBackground;

    public static ActivityLifecycleTracker getInstance() {
        synchronized (ActivityLifecycleTracker.class) {
            if (instance == null) {
                instance = new ActivityLifecycleTracker();
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 获取当前Activity
     *
     * @return Activity
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**************************
     * LifecycleCallbacks
     ****************************/
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed activity=" + activity);
        // Assigned before the listener runs, so getCurrentActivity inside onActivityChanged
        // returns the same activity as the argument.
        currentActivity = activity;
        if(listener != null) {
            listener.onActivityChanged(currentActivity);
        }
        // Checked on every resume, so returning from background is noticed as soon as any activity
        // resumes.
        boolean isBackground = !isAppForeground();
        Log.d(TAG,"onActivityResumed isAppBackground="+isBackground);
        if( appInBackground != isBackground) {
            appInBackground = isBackground;
            if(listener != null) {
                listener.onAppStateChanged(appInBackground);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the last visible activity stops, the process importance can drop below
        // IMPORTANCE_FOREGROUND, which flips the flag to true and notifies once; later stops with
        // the same result stay silent.
        boolean isBackground = !isAppForeground();
        Log.d(TAG,"onActivityStopped isAppBackground="+isBackground+" activity="+activity);
        if( appInBackground != isBackground) {
            appInBackground = isBackground;
            if(listener != null) {
                listener.onAppStateChanged(appInBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed activity=" + activity);
        // Compares references. If A resumes, then B resumes, then A is destroyed, currentActivity
        // stays B and no change is reported.
        if (currentActivity == activity) {
            currentActivity = null;
            if (listener != null) {
                listener.onActivityChanged(currentActivity);
            }
        }
    }

    /**
     * Returns false when the Application is unset, the process list is null, or no entry both
     * matches and is IMPORTANCE_FOREGROUND. Only a process named exactly as the package is
     * matched, so a secondary process named "package:suffix" never counts.
     */
    private boolean isAppForeground() {
        boolean bForeground = false;

        if (application != null) {
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.processName.equals(application.getPackageName())) {
                        // our own process running in the foreground
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            bForeground = true;
                            break;
                        }
                    }
                }
            }
        }

        return bForeground;
    }

    /**
     * Both callbacks run on whatever thread delivers the Application lifecycle callbacks, which
     * Android does on the main thread.
     */
    public interface LifecycleListener {
        public void onActivityChanged(Activity currActivity);

        void onAppStateChanged(boolean inBackground);
    }
}
