package com.belrazo.binder.callback;

/**
 *
 * Callback for session messages.
 *
 */
public interface SessionCallback {

    /**
     * Called when a text is received.
     *
     * @param from the sender.
     */
    public void onSessionText(String from);

    /**
     * Called when a payload is received.
     *
     * @param from the sender.
     * @param marker the payload.
     */
    public void onSessionPayload(String from, TokenMarker marker);
}
