/*
 * Contract between the page layers and the per-tool drawers. Each drawer turns MotionEvents into a
 * TouchResult and paints its element in progress in onDraw. It is configured through setters for
 * the drawable area, style, callbacks, page control, undo layer and sign field type. The scroll,
 * scale, rotate and tap hooks report whether the drawer handled the gesture, and isDraggable and
 * isTextEditable describe what the tool allows.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.transform.StyleSetter;
import com.syvilor.element.SvgElement;

public interface Drawer extends StyleSetter{

    TouchResult onTouchEvent(MotionEvent event);

    void setViewport(int x, int y, int width, int height);

    void onDraw(Canvas canvas);

    void setDrawableRect(RectF drawableRectF);

    void setElement(SvgElement element);

    void setTextTagData(TextTagData textTagData);

    void setPageControl(PageControl pageControl);

    void setUndoable(Layer undoable);

    void setDrawCallback(DrawCallback drawCallback);

    void setMovableCallback(MovableCallback movableCallback);

    void setSelectCallback(SelectCallback selectCallback);

    boolean hasElement();

    boolean onScroll(float distanceX, float distanceY);

    boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor);

    boolean onRotate(int degree);

    void setSignFieldType(int signFieldType);

    boolean isTextEditable();

    boolean onTap(float x, float y);

    void clearElement();

    SvgElement getElement();

    /**
     * Reset the drawer to initial state, ready to draw a new element.
     */
    void reset();

    boolean isDraggable();
}
