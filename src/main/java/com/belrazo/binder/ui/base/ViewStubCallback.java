package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Fills the host activity's view stub for the screen that provided it.
 */
public interface ViewStubCallback {

    void onStubInflated(ViewStub stub);
}
