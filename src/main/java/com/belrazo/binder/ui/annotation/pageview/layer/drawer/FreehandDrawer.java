package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.syvilor.element.HighlightElement;

/**
 * Builds a HighlightElement from every in-area touch point between down and up.
 */
public class FreehandDrawer extends ElementDrawer<HighlightElement> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // The result flags are not reset here, so they keep whatever values earlier code left in
        // them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event)) {
                    element = new HighlightElement();
                    applyStyle(element);
                    element.addPoint(event.getX(), event.getY());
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
                drawCallback.onDrawFinished();
                break;
        }

        return result;
    }
}
