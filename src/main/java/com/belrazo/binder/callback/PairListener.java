/*
 * Listener that reports either an integer code or a text message, each with a status string.
 */
package com.belrazo.binder.callback;

public interface PairListener {

    public void onPairCode(int code, String status);

    public void onPairText(String message, String status);

}
