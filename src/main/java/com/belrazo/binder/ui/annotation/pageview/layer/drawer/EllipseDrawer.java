/*
 * Draws an ellipse inscribed in the box that runs from the press point to the current point. The
 * ellipse is updated on each move inside the drawable area and finished on release.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.syvilor.element.SvgEllipse;

public class EllipseDrawer extends ElementDrawer<SvgEllipse> {
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    /**
     * process the touch event
     *
     * @param event : MotionEvent the motion event that is going to deal with
     * @return TouchResult combined result of the touch event
     */
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.consumed = false;
        result.pending = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event)) {
                    updatePoint(startPoint, event);
                    element = new SvgEllipse();
                    applyStyle(element);
                    result.consumed = true;
                } else {
                    result.consumed = false;
                }
                break;
            // A release falls through to the move handling, so the final point is applied before
            // onDrawFinished.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_MOVE:
                if (isInside(event) && element != null) {
                    updatePoint(endPoint, event);

                    // Example: start (10, 20) and end (50, 80) give center (30, 50) with radii 20
                    // and 30.
                    element.setCenterX((startPoint.x + endPoint.x) / 2);
                    element.setCenterY((startPoint.y + endPoint.y) / 2);

                    element.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2);
                    element.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2);

                    notifyChange();
                }
                // A release outside the drawable area still finishes the ellipse, keeping the last
                // point that was inside.
                if (event.getAction() == MotionEvent.ACTION_UP && element != null) {
                    drawCallback.onDrawFinished();
                }
                break;
        }
        return result;
    }

}
