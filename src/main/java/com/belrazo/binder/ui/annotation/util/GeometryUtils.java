package com.belrazo.binder.ui.annotation.util;

import android.graphics.PointF;

/**
 * Point arithmetic for the annotation shapes.
 */
public class GeometryUtils {

    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }
}
