/*
 * Listener that is handed one text string through its single method.
 */
package com.belrazo.binder.callback;

public interface TextListener {

    public void onText(String text);
}
