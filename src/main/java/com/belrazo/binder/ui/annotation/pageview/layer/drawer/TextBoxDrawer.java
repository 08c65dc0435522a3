/*
 * Places a text element and lets the user drag it. A tap released inside the area while not
 * editing hit-tests first; if no element is set afterwards, a new styled TextElement is placed at
 * the tap, filled from textTagData when present, and handed to movableCallback. A down inside the
 * element's bounds enters editing, which lets moves drag it; a down outside them finishes the
 * session. result.changed mirrors the editing state, and consumed and pending are never written
 * here.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.syvilor.element.TextElement;

public class TextBoxDrawer extends BaseDrawer<TextElement> {
    private boolean isEditing = false;
    /**
     * Reference for incremental drags; it is updated on each down inside the area and after each
     * move.
     */
    private PointF lastPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInside(event)) {
                    isEditing = false;
                    result.changed = false;
                    break;
                }
                updatePoint(lastPoint, event);
                if (element != null) {
                    // A press outside the current element's bounds finishes the element through
                    // onDrawFinished and leaves editing.
                    if (!element.getBounds().contains(event.getX(), event.getY())) {
                        drawCallback.onDrawFinished();
                        isEditing = false;
                    } else {
                        isEditing = true;
                        result.changed = true;
                        notifyChange();
                    }
                } else {
                    result.changed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInside(event) || !isEditing || element == null) {
                    break;
                }
                // The offset is taken from lastPoint, which is then reset, so each move applies
                // only the step since the previous one.
                element.move((event.getX() - lastPoint.x), event.getY() - lastPoint.y);
                result.changed = false;
                notifyChange();
                updatePoint(lastPoint, event);
                break;
            case MotionEvent.ACTION_UP:
                // The hit test may select an existing element, so element is checked right after
                // it.
                if (isInside(event) && !isEditing) {
                    selectCallback.hitTest(event.getX(), event.getY());
                    if (element == null) {
                        element = new TextElement();
                        applyStyle(element);
                        if (textTagData != null) {
                            element.fromTagData(textTagData);
                        }
                        element.setX(event.getX());
                        element.setY(event.getY());
                        result.changed = false;
                        movableCallback.onElementSelected(element);
                    } else {
                        isEditing = true;
                        notifyChange();
                    }
                }
                // While editing, every up reports a change.
                if (isEditing) {
                    result.changed = true;
                }
                break;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (element != null) {
            // The background is drawn only while editing, under the text, which is always drawn.
            if (isEditing) {
                element.drawBackground(canvas);
            }
            element.draw(canvas);
        }
    }

    @Override
    public boolean isTextEditable() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        isEditing = false;
    }
}
