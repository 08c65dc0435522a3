/*
 * Loads the bold font asset through the Calligraphy TypefaceUtils loader and applies it to a
 * TextView with bold style.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FontHelper {
    public static void applyBoldFont(Context context, TextView view) {
        final Typeface tf = TypefaceUtils.load(context.getAssets(), "fonts/ProximaNova-Bold.otf");
        view.setTypeface(tf, Typeface.BOLD);
    }
}
