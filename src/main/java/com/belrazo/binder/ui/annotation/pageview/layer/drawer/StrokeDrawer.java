/*
 * Draws a freehand stroke as a FreehandPath. A down inside the area starts a styled path at the
 * touch point, each move inside appends a point and redraws, and the up reports the stroke
 * finished. Moves outside the area are skipped without ending the stroke.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.syvilor.element.FreehandPath;

public class StrokeDrawer extends ElementDrawer<FreehandPath> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // The flags start cleared for each event and are claimed as in FreehandDrawer.
        result.consumed = false;
        result.pending = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event)) {
                    element = new FreehandPath();
                    applyStyle(element);
                    element.addPoint(event.getX(), event.getY());
                    result.consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInside(event) || element == null) {
                    break;
                }
                element.addPoint(event.getX(), event.getY());
                notifyChange();
                break;
            case MotionEvent.ACTION_UP:
                // If the down started outside the area there is no path, so the up does nothing
                // and stays unconsumed.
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
