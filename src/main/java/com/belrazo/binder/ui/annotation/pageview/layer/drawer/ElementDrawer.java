/*
 * Base for drawers whose elements can be dragged; isDraggable always returns true.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.syvilor.element.SvgElement;

public abstract class ElementDrawer<T extends SvgElement> extends BaseDrawer<T> {
    @Override
    public boolean isDraggable() {
        return true;
    }
}
