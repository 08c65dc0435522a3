/*
 * Draws a straight line from press to release. A down inside the area creates a styled SvgLine
 * with its start point, each move inside sets the end point and redraws, and the up reports the
 * line finished. consumed defaults to true and is cleared only for a down outside the area or for
 * events that arrive with no line.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.syvilor.element.SvgLine;

public class LineDrawer extends ElementDrawer<SvgLine> {
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.consumed = true;
        result.pending = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInside(event)) {
                    result.consumed = false;
                    result.pending = false;
                    return result;
                }
                element = new SvgLine();
                applyStyle(element);
                element.setX1(event.getX());
                element.setY1(event.getY());
                result.pending = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (element == null || !isInside(event)) {
                    result.consumed = false;
                    return result;
                }
                element.setX2(event.getX());
                element.setY2(event.getY());
                notifyChange();
                break;
            case MotionEvent.ACTION_UP:
                if (element == null) {
                    result.consumed = false;
                    return result;
                }
                // A release outside the area keeps the end point from the last move inside.
                if (isInside(event)) {
                    element.setX2(event.getX());
                    element.setY2(event.getY());
                    notifyChange();
                }
                // Finishing is skipped when no draw callback is attached.
                if (drawCallback != null) {
                    drawCallback.onDrawFinished();
                }
                break;
        }
        return result;
    }
}
