package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.syvilor.element.ArrowLineElement;

/**
 * Builds an arrow by dragging. Down inside the drawable rect sets the start, and each move inside
 * it sets the end.
 */
public class ArrowLineDrawer extends ElementDrawer<ArrowLineElement> {

    /**
     * process the touch event
     *
     * @param event : MotionEvent the motion event that is going to deal with
     * @return TouchResult combined result of the touch event
     */
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInside(event)) {
                    element = new ArrowLineElement();

                    applyStyle(element);

                    element.startPoint = new PointF(event.getX(), event.getY());
                    result.consumed = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (element != null) {
                    result.consumed = true;
                    // A tap without a move leaves no end point, so the element is dropped, yet
                    // onDrawFinished still fires.
                    if (element.endPoint == null) {
                        element = null;
                    }
                    drawCallback.onDrawFinished();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInside(event) && element != null) {
                    element.endPoint = new PointF(event.getX(), event.getY());
                    notifyChange();
                }
                break;
        }
        return result;
    }

}
