/*
 * Holds the state shared by every drawer: the element being drawn, the style applied to new
 * elements, the callbacks and page control set from outside, and a single TouchResult that
 * onTouchEvent implementations fill and return. Subclasses style new elements with applyStyle,
 * report redraw needs with notifyChange and hand finished work to drawCallback. setElement, reset
 * and clearElement swap or drop the held element. Gesture hooks default to not handled and
 * hasElement to false, so subclasses override only what their tool supports.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.syvilor.element.BubbleGroup;
import com.syvilor.element.SvgElement;
import com.syvilor.element.TextElement;

public abstract class BaseDrawer<T extends SvgElement> implements Drawer {
    /**
     * Element in progress; null when nothing is being drawn, and after reset or clearElement.
     */
    protected T element;
    /**
     * When set, notifyChange also repaints this element's bounds.
     */
    protected SvgElement lastElement;

    /**
     * New elements get a blue stroke of width 3 and no fill until the setters change these values.
     */
    protected Integer strokeColor = Color.BLUE;
    protected Integer fillColor = null;
    protected float strokeWidth = 3;
    protected float fontSize;
    protected TextTagData textTagData;
    protected SelectCallback selectCallback;
    protected RectF drawableRect;
    protected DrawCallback drawCallback;
    protected MovableCallback movableCallback;
    /**
     * One instance is reused for every event and returned by reference, so subclasses clear the
     * flags they rely on at the start of each event.
     */
    protected TouchResult result = new TouchResult();
    protected boolean ready = true;
    protected PageControl pageControl;
    protected Layer undoable;
    /**
     * -1 until setSignFieldType is called.
     */
    protected int signFieldType = -1;

    /**
     * Refreshes the new element's path first. If an element was already held,
     * drawCallback.onDrawFinished fires so that it is finished before being replaced. The cast to
     * T is unchecked, so a wrong element type fails only where a subclass uses it as T.
     */
    @Override
    public void setElement(SvgElement svgElement) {
        svgElement.updatePath();
        if (element != null && drawCallback != null) {
            drawCallback.onDrawFinished();
        }
        this.element = (T) svgElement;
    }

    /**
     * Requires setDrawableRect to have been called. RectF.contains treats the right and bottom
     * edges as outside.
     */
    protected boolean isInside(MotionEvent event) {
        return drawableRect.contains(event.getX(), event.getY());
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setFillColor(Integer color) {
        this.fillColor = color;
    }

    @Override
    public void setFontSize(float size) {
        this.fontSize = size;
    }

    @Override
    public void setDrawableRect(RectF drawableRectF) {
        this.drawableRect = drawableRectF;
    }

    @Override
    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        this.movableCallback = movableCallback;
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void clearElement() {
        element = null;
    }

    @Override
    public SvgElement getElement() {
        return element;
    }

    /**
     * Unlike clearElement, this also sets ready back to true.
     */
    @Override
    public void reset() {
        element = null;
        ready = true;
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (element != null) {
            element.updatePath();
            element.draw(canvas);
        }
    }

    /**
     * Marks the result pending and consumed. The dirty region covers the element's touch bounds,
     * joined with lastElement's when that is set. With no element, dirtyRect keeps whatever an
     * earlier event left in it.
     */
    protected void notifyChange() {
        result.pending = true;
        result.consumed = true;

        if (element != null) {
            result.dirtyRect = element.getTouchBounds();

            if (lastElement != null) {
                result.dirtyRect.union(lastElement.getTouchBounds());
            }
        }
    }

    /**
     * fontSize does double duty: it is the font size for text elements and the weight for bubble
     * groups.
     */
    protected void applyStyle(SvgElement element) {
        element.setStrokeColor(strokeColor);
        element.setStrokeWidth(strokeWidth);
        element.setFillColor(fillColor);
        if (element instanceof TextElement) {
            ((TextElement) element).setFontSize(fontSize);
        }
        if (element instanceof BubbleGroup) {
            ((BubbleGroup) element).setWeight(fontSize);
        }
    }

    protected void updatePoint(PointF p, MotionEvent event) {
        p.x = event.getX();
        p.y = event.getY();
    }

    @Override
    public boolean hasElement() {
        return false;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onRotate(int degree) {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }


    @Override
    public boolean isTextEditable() {
        return false;
    }


    @Override
    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;
    }

    @Override
    public void setUndoable(Layer undoable) {
        this.undoable = undoable;
    }

    @Override
    public void setSignFieldType(int signFieldType) {
        this.signFieldType = signFieldType;
    }
}
