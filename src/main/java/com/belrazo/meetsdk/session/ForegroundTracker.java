package com.belrazo.meetsdk.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

/**
 * Tracks the current top activity and a background flag through the application's activity
 * lifecycle callbacks, and reports both to one listener. Nothing is tracked until register has
 * been called.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    protected Application application;
    protected boolean inBackground;
    protected Activity topActivity;
    protected ForegroundListener listener;
    private static String TAG = ForegroundTracker.class.getSimpleName();
    private static ForegroundTracker instance;
    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ForegroundTracker getInstance()
    {
        Log.w(TAG, "getInstance");
        if(instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    private ForegroundTracker(){
    }

    /**
     * The application is stored before the null check, so a null argument leaves the tracker
     * without an application and isInForeground then always returns false.
     */
    public void register(Application app) throws Exception {
        application = app;
        if( application == null ) {
            throw new Exception("Invalid Application Context!");
        }
        application.registerActivityLifecycleCallbacks(this);
    }
    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public Activity getTopActivity() {
    	Log.w(TAG, "getTopActivity mTopActivity=" + topActivity);
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    	Log.w(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    	Log.w(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.w(TAG, "onActivityResumed activity=" + activity);
        // The resumed activity becomes the top activity before either listener call, so both
        // callbacks see it.
        topActivity = activity;
        // This fires on every resume and carries the flag as it stood before it is recomputed
        // below.
        if(listener != null)
            listener.onActivityChanged(inBackground, topActivity);
        boolean realBackgroundState = !isInForeground();
        // The listener is told only when the stored flag actually changes, not on every resume.
        if (inBackground != realBackgroundState) {
        	inBackground = realBackgroundState;
        	if(listener != null) {
        		listener.onAppStateChanged(inBackground, topActivity);
        	}
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    	Log.w(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    	Log.w(TAG, "onActivityStopped activity=" + activity);
        // Stop recomputes the flag the same way resume does, but leaves the top activity
        // unchanged.
        boolean realBackgroundState = !isInForeground();
        if (inBackground != realBackgroundState) {
        	inBackground = realBackgroundState;
        	if(listener != null) {
        		listener.onAppStateChanged(inBackground, topActivity);
        	}
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    	Log.w(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    	Log.w(TAG, "onActivityDestroyed activity=" + activity);
        // Only destroying the current top activity clears it. Destroying any other activity
        // changes nothing and notifies no one.
        if (topActivity == activity) {
            topActivity = null;
            if(listener != null)
                listener.onActivityChanged(inBackground, null);
        }
    }


    /**
     * Returns false when no application is registered or the system returns no process list. Only
     * a process whose name equals the package name exactly is counted.
     */
    private boolean isInForeground() {
        boolean isInForeground = false;
        if(application != null) {
            ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                // True only if some process of this package runs with foreground importance
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.processName.equals(application.getPackageName())
                            && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isInForeground = true;
                        break;
                    }
                }
            }
        }

        return isInForeground;
    }


    public interface ForegroundListener {
        /**
         * This call back is called when an activity is resumed or the top activity is destroyed.
         * @param isBackground the current background flag.
         * @param topActivity The new top activity
         */
        void onActivityChanged(boolean isBackground, Activity topActivity);
        /**
         * This call back is called when the background flag changes on activity resume or stop.
         * @param isBackground the new background flag.
         * @param topActivity The new top activity
         */
        void onAppStateChanged(boolean isBackground, Activity topActivity);
    }
}
