package com.belrazo.binder.ui.annotation.pageview.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Image view that shows a bitmap fitted to the view and lets it be zoomed and panned. The shown
 * matrix is the fit matrix (rotation, scale, centring) followed by the zoom matrix.
 */
public class ZoomableImageView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    protected final Matrix zoomMatrix = new Matrix();
    protected final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    protected final RotatableBitmap displayedBitmap = new RotatableBitmap(null);

    protected int layoutWidth = -1;
    protected int layoutHeight = -1;

    /**
     * Largest scale used to fit the bitmap into the view.
     */
    protected float maxFitScale = 3.0f;

    /**
     * Zoom level last applied by zoomTo, 1 when not zoomed.
     */
    public float currentScaleLevel = 1.0f;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutWidth = right - left;
        layoutHeight = bottom - top;
        if (displayedBitmap.getBitmap() != null) {
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void setBitmap(Bitmap bitmap, boolean resetZoom) {
        setBitmap(bitmap, resetZoom, 0);
    }

    /**
     * Shows the bitmap turned by the given rotation in degrees. resetZoom drops the current zoom.
     */
    public void setBitmap(Bitmap bitmap, boolean resetZoom, int rotation) {
        super.setImageBitmap(bitmap);
        displayedBitmap.setBitmap(bitmap);
        displayedBitmap.setRotation(rotation);
        updateBaseMatrix();
        if (resetZoom) {
            zoomMatrix.reset();
            currentScaleLevel = 1.0f;
        }
        setImageMatrix(getImageViewMatrix());
    }

    public void clear() {
        setBitmap(null, true, 0);
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (displayedBitmap.getBitmap() == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = displayedBitmap.getDisplayWidth();
        float height = displayedBitmap.getDisplayHeight();
        float scale = Math.min(Math.min(viewWidth / width, maxFitScale), Math.min(viewHeight / height, maxFitScale));

        baseMatrix.set(displayedBitmap.createMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
    }

    /**
     * The fit matrix followed by the zoom matrix.
     */
    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float maxZoom() {
        return 4.0f;
    }

    /**
     * Zooms to the given level (1 is the fitted size) keeping the focus point in place.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom()) {
            scale = maxZoom();
        }
        if (scale <= 1.0f) {
            zoomMatrix.reset();
            scale = 1.0f;
        } else {
            float delta = scale / getScale(zoomMatrix);
            zoomMatrix.postScale(delta, delta, centerX, centerY);
        }
        currentScaleLevel = scale;
        setImageMatrix(getImageViewMatrix());
        center();
    }

    protected void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else closes any gap at the
     * edges.
     */
    protected void center() {
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = centerDelta(rect.left, rect.right, getWidth());
        float dy = centerDelta(rect.top, rect.bottom, getHeight());
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private static float centerDelta(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
