/*
 * Listener that is handed a single string message through onMessage.
 */
package com.belrazo.binder.callback;

public interface MessageListener {

    public void onMessage(String message);
}
