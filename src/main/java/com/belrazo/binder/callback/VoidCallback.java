/*
 * Single callback that carries no data and returns nothing.
 */
package com.belrazo.binder.callback;

public interface VoidCallback {

    public void onCallback();
}
