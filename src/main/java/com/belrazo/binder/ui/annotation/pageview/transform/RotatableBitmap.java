package com.belrazo.binder.ui.annotation.pageview.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Represents a rotatable bitmap.
 */
public class RotatableBitmap {
    private Bitmap bitmap;
    private int rotation;

    /**
     * Starts with rotation 0, so createMatrix() returns the identity matrix until setRotation() is
     * called.
     */
    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    /* Setting the rotation of bitmap in degrees. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /* Getting the rotation of bitmap in degrees. */
    public int getRotation() {
        return rotation;
    }

    /* Getting the bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /* Creates the matrix for rotatable bitmap. */
    public Matrix createMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Integer halving rounds down, so a width of 101 gives cx = 50.
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }

        return matrix;
    }

    /**
     * Function for compare rotation with quarter turn value.
     *
     * @return true if rotation is an odd number of quarter turns, otherwise false.
     */
    public boolean isQuarterTurn() {
        // Integer division truncates the angle. 90, 270 and -90 give true, 180 gives false, and
        // 135 counts as one quarter turn.
        return (((rotation / 90) % 2) != 0);
    }

    public int getDisplayHeight() {
        return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
