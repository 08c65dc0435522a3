/*
 * Defers a native callback to the main thread. postMessage queues a runnable on a shared
 * main-looper Handler, and that runnable hands the four values back to native
 * onPostMessageAtUiThread.
 */
package com.belrazo.mxvideo;

import android.os.Handler;
import android.os.Looper;

public class MXJniUtils {
    public void postMessage(long srcObj, long msg, long wParam, long lParam) {
        HandlerOnUIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, after postMessage has already returned.
                onPostMessageAtUiThread(srcObj, msg, wParam, lParam);
            }
        });
    }

    private native void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam);

    private static class HandlerOnUIThread {
        private static HandlerOnUIThread m_instance = null;
        private Handler m_handler = null;

        private HandlerOnUIThread() {
            m_handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Synchronized so that concurrent first calls from different threads create only one
         * Handler.
         */
        public static synchronized HandlerOnUIThread getInstance() {
            if (null == m_instance) {
                m_instance = new HandlerOnUIThread();
            }

            return m_instance;
        }

        public void post(Runnable r) {
            m_handler.post(r);
        }
    }
}
