/*
 * Text view that draws its text twice per frame: first as an outline in the stroke colour and
 * width, then filled in the font colour on top, so the fill sits over the outline. Colours, stroke
 * width, size and typeface are all fixed at construction.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class StrokedTextView extends TextView {

    private Integer fontColor;
    private Integer strokeColor;
    private float strokeWidth;

    public StrokedTextView(Context context, Integer fColor, float fontSize, Integer sColor,
            float sWidth, Typeface typeface) {
        super(context);
        final float density = getResources().getDisplayMetrics().scaledDensity;
        // setTextSize takes sp units, so dividing by scaledDensity makes fontSize act as a pixel
        // size; for example 30 px at scaledDensity 2 becomes 15 sp, which renders back at 30 px.
        setTextSize(fontSize / density);
        fontColor = fColor;
        strokeColor = sColor;
        strokeWidth = sWidth;
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Paint paint = getPaint();

        // draw stroke
        if (strokeColor != null && strokeColor != Integer.MIN_VALUE && strokeWidth > 0) {
            // Reached only with a non-null stroke colour other than Integer.MIN_VALUE and a
            // positive width; otherwise only the fill pass draws.
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }

        // draw fill color
        if (fontColor == null) {
            // A null font colour falls back to black and is stored in the field, so later frames
            // skip this check.
            fontColor = Color.BLACK;
        }
        setTextColor(fontColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }

}
