/*
 * Callback pair with one method for start and one for stop, neither taking arguments.
 */
package com.belrazo.binder.callback;

public interface StartStopCallback {

    public void onStartCallback();

    public void onStopCallback();

}
