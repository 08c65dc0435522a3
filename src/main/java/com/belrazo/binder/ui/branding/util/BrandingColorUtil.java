package com.belrazo.binder.ui.branding.util;

import android.graphics.Color;

/**
 * Shades of a branding color. Each factor is a fraction from 0 (unchanged) to 1 (white or black);
 * the alpha channel is kept.
 */
public class BrandingColorUtil {

    /**
     * Moves each channel toward white: 0.7 keeps 30% of the distance to white.
     */
    public static int lightenColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                lighten(Color.red(color), factor),
                lighten(Color.green(color), factor),
                lighten(Color.blue(color), factor));
    }

    /**
     * Moves each channel toward black: 0.15 keeps 85% of it.
     */
    public static int darken(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * (1 - factor)),
                Math.round(Color.green(color) * (1 - factor)),
                Math.round(Color.blue(color) * (1 - factor)));
    }

    /**
     * A shade that stands apart from the color, for a pressed state: light colors are darkened
     * and dark colors lightened by the factor.
     */
    public static int adjustBrightness(int color, float factor) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? darken(color, factor) : lightenColor(color, factor);
    }

    private static int lighten(int channel, float factor) {
        return Math.round(channel + (255 - channel) * factor);
    }
}
