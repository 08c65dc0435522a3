/*
 * Rounded text box used as a handle for an owning SvgElement, offering a single top-right resize
 * handle. Its colors follow whether the owner's unique id can be edited. createStrokePaint and
 * getTextHighlightPaint cache their Paint objects and recolor them on each call, and draw and
 * render use them around the inherited text drawing. dragHandle changes x, y, width and height,
 * then rebuilds the path.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;

import java.util.ArrayList;
import java.util.List;

public class ResizeHandle extends TextElement {


    private boolean resizable = true;

    /**
     * Must be non-null before any paint getter or draw runs, since each of them reads
     * owner.getUniqueId().
     */
    private SvgElement owner;

    private Paint paint;

    public ResizeHandle(SvgElement parent) {
        owner = parent;
        setVerticalCenter(true);
    }

    @Override
    protected Paint createStrokePaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AnnotationSettings.getInstance().getDensity() * 2.0f);
            paint.setColor(Color.parseColor("#5252E5"));
        }

        // Rewritten on every call so that a change in the owner's editable state shows on the next
        // draw: 2 × density in blue when editable, 1 × density in gray otherwise.
        if (canEdit(owner.getUniqueId())) {
            paint.setStrokeWidth(AnnotationSettings.getInstance().getDensity() * 2.0f);
            paint.setColor(Color.parseColor("#5252E5"));
        } else {
            paint.setStrokeWidth(1.0f * AnnotationSettings.getInstance().getDensity());
            paint.setColor(Color.parseColor("#C8C8C8"));
        }

        return paint;
    }

    @Override
    protected Paint getTextHighlightPaint() {
        if (textHighlightPaint == null) {
            textHighlightPaint = new Paint();
            textHighlightPaint.setAntiAlias(true);
            textHighlightPaint.setStyle(Paint.Style.FILL);
            textHighlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        if (canEdit(owner.getUniqueId())) {
            textHighlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            textHighlightPaint.setColor(Color.parseColor("#F0F0F5"));
        }

        return textHighlightPaint;
    }


    @Override
    public void draw(Canvas canvas) {
        // The fill always goes down. The border is added only when the owner is not editable, and
        // the inherited text is painted last so that it sits on top.
        canvas.drawRoundRect(getBounds(), 3, 3, getTextHighlightPaint());

        if (!canEdit(owner.getUniqueId())) {
            canvas.drawRoundRect(getBounds(), 3, 3, createStrokePaint());
        }

        super.draw(canvas);
    }

    @Override
    public void render(Canvas canvas) {
        canvas.drawRoundRect(getBounds(), 3, 3, getTextHighlightPaint());
        canvas.drawRoundRect(getBounds(), 3, 3, createStrokePaint());
        // render paints the fill and border, then draw paints the fill again, and possibly the
        // border, before the text. The handles come last.
        draw(canvas);
        drawHandles(canvas);
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> points = new ArrayList<PointF>();
        // There is no handle in sign stage 2, or after setResizable(false). The one point is the
        // top-right corner, which the third branch of dragHandle matches.
        if (resizable && AnnotationSettings.getInstance().getSignStage() != 2) {
            points.add(new PointF(x + width, y));
        }
        return points;
    }

    /**
     * Corners are matched by exact float equality. If selectedHandle is not exactly on a corner, the
     * size stays the same, but the path is still rebuilt and selectedHandle still moves.
     */
    @Override
    public void dragHandle(float toX, float toY) {
        // Resize from whichever corner the last touch point sits on.
        if (selectedHandle.x == x && selectedHandle.y == y) {
            width = width + selectedHandle.x - toX;
            height = height + selectedHandle.y - toY;

            x = toX;
            y = toY;
        } else if (selectedHandle.x == x && selectedHandle.y == y + height) {
            width = width + selectedHandle.x - toX;
            height = height - selectedHandle.y + toY;
            x = toX;
        } else if (selectedHandle.x == x + width && selectedHandle.y == y) {
            // Top-right corner, the one getHandles offers. With x 0, y 0, width 100, height 40 and
            // the handle at (100, 0), dragging to (120, -10) gives width 120, height 50 and y -10,
            // which keeps the bottom-left corner fixed.
            width = width - selectedHandle.x + toX;
            height = height + selectedHandle.y - toY;
            y = toY;
        } else if (selectedHandle.x == x + width && selectedHandle.y == y + height) {
            width = width - selectedHandle.x + toX;
            height = height - selectedHandle.y + toY;
        }

        updatePath();
        // Storing the touch keeps selectedHandle on the dragged corner for the next move event.
        selectedHandle.x = toX;
        selectedHandle.y = toY;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    @Override
    public void setContents(String contents) {
        super.setContents(contents);
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }
}
