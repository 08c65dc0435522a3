/*
 * Callback that reports either an integer code or a text message, each with a status string.
 */
package com.belrazo.binder.callback;

public interface PairCallback {

    public void onPairCodeCallback(int code, String status);

    public void onPairTextCallback(String message, String status);

}
