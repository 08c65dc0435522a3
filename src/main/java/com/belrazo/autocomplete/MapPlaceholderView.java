package com.belrazo.autocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belrazo.binder.R;

/**
 * Plain stand-in for the map of the place picker (Google Maps is not served for these libraries):
 * one solid area with the pin of the selected place at its centre, and no tiles.
 */
public class MapPlaceholderView extends View {

    private final Drawable pin;

    public MapPlaceholderView(Context context) {
        super(context);
        pin = context.getResources().getDrawable(R.drawable.location_pin_2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E2D0);
        // The pin's point, the middle of its lower edge, marks the centre.
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        pin.setBounds(x - pin.getIntrinsicWidth() / 2, y - pin.getIntrinsicHeight(), x + pin.getIntrinsicWidth() / 2, y);
        pin.draw(canvas);
    }
}
