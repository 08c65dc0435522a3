/*
 * Receives onShow and onHide as its owner becomes visible or hidden.
 */
package com.belrazo.binder.ui.contacts2;

public interface Refreshable {

    public void onShow();

    public void onHide();
}
