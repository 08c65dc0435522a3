/*
 * Repeating main-looper timer that calls nativeOnTimer with the stored native pointer: startTimer
 * replaces any running runnable and posts it for an immediate first tick, then each tick
 * reschedules after mDelayMillis until stopTimer clears it.
 */
package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

public class JniUiTimer extends Handler {

    private long mNativePointer = 0;
    private TimerRunnable mTimerRun;
    private int mDelayMillis;

    private native void nativeOnTimer(long pointer);

    public JniUiTimer(long pointer) {
        super(Looper.getMainLooper());
        mNativePointer = pointer;
    }

    public void startTimer(int delayMillis) {
        if (mTimerRun != null)
            stopTimer();

        mDelayMillis = delayMillis;

        // Start a timer
        if (mTimerRun == null)
            mTimerRun = new TimerRunnable();

        post(mTimerRun);
    }

    public void stopTimer() {
        removeCallbacks(mTimerRun);

        mTimerRun = null;
    }

    // Fires the native timer callback and reschedules itself
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            nativeOnTimer(mNativePointer);
            // The identity check keeps a runnable that stopTimer or a restart has replaced from
            // scheduling itself again.
            if (mTimerRun == this)
                postDelayed(this, mDelayMillis);
        }
    }

}
