package com.belrazo.mxtracer;

/**
 * Receives the log lines a native engine wants posted to the server, on the main thread.
 */
public interface OnServerLogListener {
    void onOutputServerLog(int level, String log);
}
