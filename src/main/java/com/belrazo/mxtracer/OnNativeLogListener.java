package com.belrazo.mxtracer;

/**
 * Receives the local log lines of a native engine instead of android.util.Log.
 */
public interface OnNativeLogListener {
    void onOutputLocalLog(MXLogLevel level, String log);
}
