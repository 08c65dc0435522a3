/*
 * Flags that a drawer fills in for each touch event it handles.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

public class TouchResult {
    public boolean consumed;
    public boolean pending;
    public boolean changed = false;
    public Rect dirtyRect = null;
}
