/*
 * Hands server log lines to a single listener and always delivers them on the main thread. Each of
 * d, w and e returns at once when no listener is set. Called from another thread, each reposts
 * itself to the main looper and runs again there, so the listener check is repeated at delivery
 * time.
 */
package com.belrazo.mxtracer;

import android.os.Handler;
import android.os.Looper;

public class MXServerLogTracer {

    private OnServerLogListener mOnServerLogListener;

    public void setOnServerLogListener(OnServerLogListener listener) {
        mOnServerLogListener = listener;
    }

    //Log item
    public void d(final String log) {
        if (mOnServerLogListener == null)
            return;
        if (!isInUIThread()) {
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    d(log);
                }
            });
            return;
        }
        // Each of the three levels passes 0 as the first argument to onOutputServerLog.
        mOnServerLogListener.onOutputServerLog(0, log);
    }

    public void w(final String log) {
        if (mOnServerLogListener == null)
            return;
        if (!isInUIThread()) {
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    w(log);
                }
            });
            return;
        }
        mOnServerLogListener.onOutputServerLog(0, log);
    }

    public void e(final String log) {
        if (mOnServerLogListener == null)
            return;
        if (!isInUIThread()) {
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    e(log);
                }
            });
            return;
        }
        mOnServerLogListener.onOutputServerLog(0, log);
    }
    //////////////////////////////////////////////////////////////////////////////////
    private boolean isInUIThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void runInUiThread(Runnable r) {
        // A new Handler on the main looper is made for each post. post only queues the runnable,
        // so the caller does not wait for delivery.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(r);
    }
    //////////////////////////////////////////////////////////////////////////////
}
