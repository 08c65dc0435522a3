/*
 * Listener that takes a status string, either alone or paired with an integer code.
 */
package com.belrazo.binder.callback;

public interface StatusListener {

    public void onStatusCode(int code, String status);

    public void onStatus(String status);

}
