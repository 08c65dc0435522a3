package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Round colour swatch of the annotation tools. It draws a ring in its colour and, inside it, a dot
 * whose size follows the current stroke size, which it hears of as an {@link Observer} of the
 * size notifier.
 */
public class ColorButton extends View implements Observer {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor = Color.BLACK;
    private int strokeSize = 4;

    public ColorButton(Context context) {
        super(context);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        int minSize = (int) (32 * getResources().getDisplayMetrics().density);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
        setClickable(true);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            setStrokeSize((Integer) data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        ringPaint.setColor(filledColor);
        dotPaint.setColor(filledColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The dot never exceeds the ring and stays visible for the thinnest stroke.
        float dot = Math.max(2, Math.min(radius - ringPaint.getStrokeWidth(), strokeSize / 2f));
        canvas.drawCircle(cx, cy, dot, dotPaint);
    }
}
