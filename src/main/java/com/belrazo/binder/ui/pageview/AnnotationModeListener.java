/*
 * Callback that receives a single boolean whenever annotation mode is switched on or off.
 */
package com.belrazo.binder.ui.pageview;

public interface AnnotationModeListener {
    void onAnnotationModeChanged(boolean enabled);
}
