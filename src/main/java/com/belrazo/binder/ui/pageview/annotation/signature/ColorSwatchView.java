/*
 * Draws a colour swatch as a filled rounded square whose side is the smaller of the view's width
 * and height, anchored at the top-left corner.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ColorSwatchView extends View {
    private Paint paint;
    private RectF rect;
    private int color;
    private boolean selected;

    public ColorSwatchView(Context context) {
        super(context);
        paint = new Paint();
        rect = new RectF();
    }

    public int getFilledColor() {
        return color;
    }

    public void setFilledColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // keep the swatch square
        if(w > h){
            // Example: a view 80 by 50 draws a 50 by 50 square, and the extra width stays empty.
            w = h;
        }else if(w < h){
            h = w;
        }

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, w, h);
        // The corner radius is 15 px.
        canvas.drawRoundRect(rect, 15, 15, paint);
    }


    @Override
    public void setSelected(boolean bSelected) {
        super.setSelected(bSelected);
        selected = bSelected;
        // Redraws after the state change.
        invalidate();
    }

}
