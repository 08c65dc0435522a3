/*
 * Listener pair with one method for start and one for stop, neither taking arguments.
 */
package com.belrazo.binder.callback;

public interface StartStopListener {

    public void onStart();

    public void onStop();

}
