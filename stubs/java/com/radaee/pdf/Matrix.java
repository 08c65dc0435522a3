// Stand-in for RadaeePDF (commercial SDK, not served): maps PDF points (y up) to bitmap pixels as x' = sx*x + x0, y' = sy*y + y0.
package com.radaee.pdf;

public class Matrix {
    final float sx;
    final float sy;
    final float x0;
    final float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Android's matrix for a page of the given height, whose y axis points down. */
    android.graphics.Matrix toAndroidMatrix(float pageHeight) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setValues(new float[]{sx, 0, x0, 0, -sy, sy * pageHeight + y0, 0, 0, 1});
        return m;
    }

    public void Destroy() {
    }
}
