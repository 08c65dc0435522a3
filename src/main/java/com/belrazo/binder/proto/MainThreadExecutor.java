/*
 * Lazily created singleton that posts Runnables to a Handler on the Android main looper. post
 * queues at the end, while postAtFront runs ahead of already queued messages. getInstance is
 * synchronized, so concurrent first calls create only one instance.
 */
package com.belrazo.binder.proto;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {


    private static MainThreadExecutor instance = null;
    private Handler handler = null;
    private MainThreadExecutor(){
        handler = new Handler( Looper.getMainLooper());
    }
    public static synchronized MainThreadExecutor getInstance(){
        if(instance == null ) instance = new MainThreadExecutor();
        return instance;
    }
    public void post(Runnable runnable){
        handler.post(runnable);
    }
    public void postAtFront(Runnable runnable){
        handler.postAtFrontOfQueue(runnable);
    }
}
