package com.belrazo.meetsdk.session;

/**
 * The common callback for session state changes
 *
 */
public interface SessionCallback {

    /**
     * Session enter
     */
    void onSessionEnter();

    /**
     * Session exit
     */
    void onSessionExit();

    /**
     * Session update, the state change reported besides enter and exit.
     */
    void onSessionUpdate();
}
