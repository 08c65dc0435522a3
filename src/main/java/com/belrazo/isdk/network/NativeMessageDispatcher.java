/*
 * Lets any thread hand four long values to a subclass: postMessage queues a runnable on the main
 * looper, and that runnable calls the subclass's onPostMessage there.
 */
package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

abstract class NativeMessageDispatcher {
    public void postMessage(final long srcPointer, final long message, final long param1, final long param2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPostMessage(srcPointer, message, param1, param2);
            }
        });
    }

    abstract void onPostMessage(long srcPointer, long message, long param1, long param2);
}
