package com.belrazo.isdk.common;

/**
 * Log interface
 */
public interface LogSink {
    /**
     * Outputs the debug log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    void d(String tag, String message);

    /**
     * Outputs the warning log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    void w(String tag, String message);

    /**
     * Outputs the error log.
     *
     * @param tag     The tag identifier of the log.
     * @param message The text message.
     */
    void e(String tag, String message);
}
