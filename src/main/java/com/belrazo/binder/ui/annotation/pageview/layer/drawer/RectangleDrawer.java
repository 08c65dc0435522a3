/*
 * Draws a rounded rectangle by dragging from one corner to the opposite one. A down inside the
 * area creates the styled shape and anchors startPoint; each move or release inside updates
 * endPoint and recomputes the shape through updateRect. The release reports the shape finished
 * even when it happens outside the area.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.syvilor.element.RectShape2;

public class RectangleDrawer extends BaseDrawer<RectShape2> {
    private PointF startPoint = new PointF();
    /**
     * endPoint is not reset on a down, so it holds a value from this gesture only after a move, or
     * a release inside the area.
     */
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.pending = false;
        result.consumed = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInside(event)) {
                    result.consumed = false;
                    return result;
                }

                element = new RectShape2();
                applyStyle(element);
                element.setRx(4);
                element.setRy(4);
                startPoint.x = event.getX();
                startPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (element == null || !isInside(event)) {
                    result.consumed = false;
                    return result;
                }
                endPoint.x = event.getX();
                endPoint.y = event.getY();
                updateRect();
                notifyChange();
                break;
            case MotionEvent.ACTION_UP:
                if (isInside(event)) {
                    if (element != null) {
                        endPoint.x = event.getX();
                        endPoint.y = event.getY();
                        updateRect();
                        notifyChange();
                    }
                }
                // Finishing happens even if the release was outside the area, keeping the size
                // from the last move.
                if (element != null) {
                    drawCallback.onDrawFinished();
                }
                break;
        }

        return result;
    }

    /**
     * Normalises the two corners, so dragging in any direction gives a positive size. Example:
     * start (50,80) and end (20,100) give x 20, y 80, width 30 and height 20.
     */
    private void updateRect() {
        element.setX(Math.min(startPoint.x, endPoint.x));
        element.setY(Math.min(startPoint.y, endPoint.y));
        element.setWidth(Math.abs(startPoint.x - endPoint.x));
        element.setHeight(Math.abs(startPoint.y - endPoint.y));
    }
}
