package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that draws its text with an outline, as the text of a tag or bubble is drawn on the
 * page.
 */
public class OutlinedEditText extends EditText {

    private Integer fontColor;
    private Integer outlineColor;
    private float strokeWidth;

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
        invalidate();
    }

    public void setOutlineColor(Integer outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * The outline is drawn first, then the text fill over it, as in StrokedTextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final Paint paint = getPaint();

        if (outlineColor != null && outlineColor != Integer.MIN_VALUE && strokeWidth > 0) {
            setTextColor(outlineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }

        setTextColor(fontColor == null ? Color.BLACK : fontColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }
}
