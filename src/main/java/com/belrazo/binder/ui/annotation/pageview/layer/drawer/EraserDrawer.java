package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.syvilor.element.SvgElement;

/**
 * Draws nothing. It always consumes the event, and forwards every touch inside the drawable rect
 * to selectCallback.onTouchMove.
 */
public class EraserDrawer extends BaseDrawer<SvgElement> {

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * process the touch event
     *
     * @param event : MotionEvent the motion event that is going to deal with
     * @return TouchResult combined result of the touch event
     */
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.pending = false;
        result.consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // pending is set only for points inside the rect.
                if (isInside(event)) {
                    selectCallback.onTouchMove(event.getX(), event.getY());
                    result.pending = true;
                }

                break;

        }
        return result;
    }
}
