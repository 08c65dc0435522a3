package com.belrazo.binder.proto;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls a listener on the main thread every period until stopped.
 */
public class PeriodicHandler {

    public interface TickListener {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    // A second start replaces the running listener and period.
    public void start(final TickListener listener, final int periodMs) {
        stop();
        tick = new Runnable() {
            @Override
            public void run() {
                listener.onTick();
                if (tick == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
