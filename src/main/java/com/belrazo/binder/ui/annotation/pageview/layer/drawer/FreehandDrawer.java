package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.syvilor.element.HighlightElement;

/**
 * Builds a HighlightElement from every in-area touch point between down and up.
 */
public class FreehandDrawer extends ElementDrawer<HighlightElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Each event starts as not consumed and not pending; a down in the area, a move that adds a
        // point and the up that finishes the element claim it.
        result.consumed = false;
        result.pending = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event)) {
                    element = new HighlightElement();
                    applyStyle(element);
                    element.addPoint(event.getX(), event.getY());
                    result.consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points outside the area are dropped, not clamped, so the path jumps when the
                // finger returns.
                if (!isInside(event) || element == null) {
                    break;
                }
                element.addPoint(event.getX(), event.getY());
                notifyChange();
                break;
            case MotionEvent.ACTION_UP:
                if (element == null) {
                    break;
                }
                result.consumed = true;
                drawCallback.onDrawFinished();
                break;
        }

        return result;
    }
}
