package com.belrazo.meetsdk.session;

/**
 * The common callback for session connection changes
 *
 */
public interface SessionCallback {

    /**
     * The session lost its connection and is reconnecting.
     */
    void onSessionReconnecting();

    /**
     * The session is connected again.
     */
    void onSessionReconnected();

    /**
     * Reconnecting timed out, the state change reported besides reconnecting and reconnected.
     */
    void onSessionReconnectFailed();
}
