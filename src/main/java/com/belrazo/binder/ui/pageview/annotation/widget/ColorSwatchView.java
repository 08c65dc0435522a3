/*
 * Draws a rounded square filled with one color and, while selected, a rounded outline in the
 * stroke color, which is cyan by default. The square's side is the smaller of the view's width and
 * height, anchored at the top-left corner. Each setter stores its value and invalidates, so the
 * next onDraw picks it up.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Color swatch view
 *
 */
public class ColorSwatchView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private RectF rect;
    private int filledColor;
    private boolean selected;
    private int strokeColor = Color.CYAN;

    public ColorSwatchView(Context context) {
        super(context);
        fillPaint = new Paint();
        rect = new RectF();
        filledColor = Color.TRANSPARENT;
        strokePaint = new Paint();
        initPaints();
        selected = false;
    }

    private void initPaints() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The 10-pixel stroke is centred on the square's edge. At the top and left, that edge lies
        // on the view bounds.
        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(strokeColor);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // For example, an 80 by 56 view draws a 56 by 56 square at its left end.
        if (w > h) {
            w = h;
        } else if (w < h) {
            h = w;
        }

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(filledColor);
        fillPaint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, w, h);

        // The corners use a 15-pixel radius for both the fill and the outline.
        canvas.drawRoundRect(rect, 15, 15, fillPaint);

        if (selected) {
            canvas.drawRoundRect(rect, 15, 15, strokePaint);
        }
    }

    /**
     * This keeps only the local flag that onDraw reads and does not call the superclass. The
     * View's own selected state therefore stays unchanged.
     */
    @Override
    public void setSelected(boolean bSelected) {
        selected = bSelected;
        invalidate();
    }
}
