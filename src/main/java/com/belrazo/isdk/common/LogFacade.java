package com.belrazo.isdk.common;

import android.util.Log;

/**
 * Facade for logging class.
 */
public class LogFacade {
    /**
     * Shared by every caller. When null, output goes to android.util.Log instead of a custom sink.
     */
    private static LogSink sink;

    /**
     * Sets the log sink.
     *
     * @param log The log sink, in case you need to redirect the logs to others. If it is null,
     *            then use the default Android logging.
     */
    public static void setSink(LogSink log) {
        // Passing null restores the android.util.Log fallback in all three methods.
        sink = log;
    }

    /**
     * Outputs the debug log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    public static void debug(String tag, String message) {
        if (sink != null) {
            sink.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    /**
     * Outputs the warning log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    public static void warn(String tag, String message) {
        if (sink != null) {
            sink.w(tag, message);
        } else {
            Log.w(tag, message);
        }
    }


    /**
     * Outputs the error log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    public static void error(String tag, String message) {
        if (sink != null) {
            sink.e(tag, message);
        } else {
            Log.e(tag, message);
        }
    }
}
