/*
 * Listener that is told a size as an int width and an int height.
 */
package com.belrazo.binder.callback;

public interface SizeListener {

    public void onSize(int width, int height);
}
