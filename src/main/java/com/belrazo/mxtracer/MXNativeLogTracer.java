/*
 * Routes log messages either to a registered listener or to Android's Log. With a listener set,
 * every message goes to the listener with its level and the tag is dropped; this includes messages
 * from nativeOutputLog. Without a listener, w, e and i write to Log under the given tag. The
 * stored level is held here and reported as an enum or as its int code.
 */
package com.belrazo.mxtracer;

import android.util.Log;

public class MXNativeLogTracer {

    private final static String TAG = MXNativeLogTracer.class.getSimpleName();
    public final static String TAG_NATIVE_LOG = "JNI_LOG_TAG";
    private MXLogLevel mMXLogLevel = MXLogLevel.Info;
    private OnNativeLogListener mOnNativeLogListener;
    public void setLogLevel(MXLogLevel level) {
        mMXLogLevel = level;
    }

    public MXLogLevel getLogLevel() {
        return mMXLogLevel;
    }

    public int getLogLevelAsInt() {
       return mMXLogLevel.getValue();
    }

    public void setOnLogListener(OnNativeLogListener listener) {
        Log.i(TAG, "setOnLogListener listener=" + listener);
        mOnNativeLogListener = listener;
    }

    public void w(String tag, String message) {
        if (mOnNativeLogListener != null) {
            mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Warn, message);
        } else {
            Log.w(tag, message);
        }
    }
    public void e(String tag, String message) {
        if (mOnNativeLogListener != null) {
            mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Error, message);
        } else {
            Log.e(tag, message);
        }
    }
    public void i(String tag, String message) {
        if (mOnNativeLogListener != null) {
            mOnNativeLogListener.onOutputLocalLog(MXLogLevel.Info, message);
        } else {
            Log.i(tag, message);
        }
    }
    /**
     * Maps the int through MXLogLevel.valueOf. With no listener, 1, 2 and 3 go to Log.e, Log.w and
     * Log.i under JNI_LOG_TAG. Off, and any out-of-range code such as 9, match no case and are
     * dropped.
     */
    public void nativeOutputLog(int level, String content) {
        if (mOnNativeLogListener != null) {
            mOnNativeLogListener.onOutputLocalLog(MXLogLevel.valueOf(level), content);
            return;
        }
        MXLogLevel logLevel = MXLogLevel.valueOf(level);
        switch (logLevel) {
            case Error:
                e(TAG_NATIVE_LOG, content);
                break;
            case Warn:
                w(TAG_NATIVE_LOG, content);
                break;
            case Info:
                i(TAG_NATIVE_LOG, content);
        }
    }

}
