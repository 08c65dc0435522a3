package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * Drawers and the text editor call onDrawFinished when an element's drawing ends.
 */
public interface DrawCallback {

    boolean isDrawable();

    void onDrawStart();

    float getScale();

    void onDrawCancelled();

    void onDrawFinished();

}
