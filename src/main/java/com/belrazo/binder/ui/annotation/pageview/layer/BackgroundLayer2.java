/*
 * Shows the page bitmap in a zoomable image view and keeps a fit matrix that scales the page size
 * into the view and centres it. Zoom requests are clamped to at least 1. Taps step the zoom to 2,
 * then 4, then back to 1. Once the scaled content is larger than the view, pans are limited so no
 * gap opens at either edge. The fit matrix is rebuilt on page-size changes, on layout and on new
 * bitmaps, and each getImageViewMatrix call combines it with the zoom matrix and hands the result
 * to every registered MatrixListener.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belrazo.binder.ui.annotation.pageview.transform.ZoomableImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundLayer2 extends ZoomableImageView implements PageBackgroundLayer {
    /**
     * Last zoom factor requested through scaleTo or tapAt, never below 1; tapAt reads it to choose
     * the next zoom step.
     */
    public float scale;
    private float pageWidth;
    private float pageHeight;

    private List<PageLayer.MatrixListener> matrixListeners = new ArrayList<PageLayer.MatrixListener>();

    private Matrix fitMatrix = new Matrix();
    private Matrix combinedMatrix = new Matrix();

    public BackgroundLayer2(Context context) {
        super(context);
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // Without a loaded bitmap the gesture is declined with false and nothing is zoomed.
        if (displayedBitmap == null || displayedBitmap.getBitmap() == null) return false;
        Log.d("BackgroundILayer", "scaleTo() called with: scaleFactor = [" + scaleFactor + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = [" + deltaFactor + "]");
        // Factors below 1 become 1: 0.5 zooms to 1 while 3 stays 3.
        if (scaleFactor >= 1) {
            scale = scaleFactor;
        } else {
            scale = 1;
        }
        zoomTo(scale, focusX, focusY);
        return true;
    }

    @Override
    public boolean scrollContentBy(float dx, float dy) {
        if (displayedBitmap == null || displayedBitmap.getBitmap() == null) return false;
        Log.d("BackgroundILayer", "scrollBy() called with: dx = [" + dx + "], dy = [" + dy + "]");
        panBy(dx, dy);
        return true;
    }

    @Override
    public boolean tapAt(float x, float y) {
        if (displayedBitmap == null || displayedBitmap.getBitmap() == null) return false;
        // Tap cycle: 1.5 goes to 2, 2 or 3 go to 4, and 4 or more go back to 1, zoomed around the
        // tap point through scaleTo.
        if (scale < 2.0f) {
            scale = 2.0f;
        } else if (scale < 4.0f) {
            scale = 4.0f;
        } else {
            scale = 1.0f;
        }
        scaleTo(scale, x, y, 0);
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean rotate(int rotation) {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("BackgroundILayer", "onLayout, changed=" + changed + ", left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        // Recomputed here because getWidth and getHeight follow the view's size, and before
        // super.onLayout so the fit already matches the new size when the superclass code runs.
        updateFitMatrix(pageWidth, pageHeight, fitMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        updateFitMatrix(pageWidth, pageHeight, fitMatrix);
    }

    /**
     * 更新初始缩放Matrix，以适应View大小。
     */
    protected void updateFitMatrix(float pageWidth, float pageHeight, Matrix matrix) {
        // Example with a 1080x1920 view, a 612x792 page and maxFitScale not lower: widthScale
        // 1.7647, heightScale 2.4242, scale 1.7647, free space x 0 and y 522.4, so the page is
        // shifted down by 261.2 to centre it.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        matrix.reset();
        // Check if we need to scale the image
        float widthScale = Math.min(viewWidth / pageWidth, maxFitScale);
        float heightScale = Math.min(viewHeight / pageHeight, maxFitScale);
        float scale = Math.min(widthScale, heightScale);

        matrix.postScale(scale, scale);

        // Center the image
        float redundantXSpace = (viewWidth - scale * pageWidth);
        float redundantYSpace = (viewHeight - scale * pageHeight);
        matrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);
    }

    /**
     * 限制范围到View。
     */
    @Override
    protected void panBy(float dx, float dy) {
        // Clamps the pan so the new translation stays between layoutSize - contentSize and 0.
        // Example: layoutWidth 1000, content 1500 wide, currentX -200 gives min -300 and max 200,
        // so dx -400 becomes -300 and the right edge lands exactly on 1000.
        float currentX = getValue(displayMatrix, Matrix.MTRANS_X);
        float currentY = getValue(displayMatrix, Matrix.MTRANS_Y);

        float scale = getValue(displayMatrix, Matrix.MSCALE_X);
        // displayedBitmap is read here without a null check; scrollContentBy checks it before calling
        // panBy.
        float currentWidth = displayedBitmap.getDisplayWidth() * scale;
        float currentHeight = displayedBitmap.getDisplayHeight() * scale;

        if (layoutWidth >= currentWidth) {
            dx = 0;
        } else {
            float min = layoutWidth - currentWidth - currentX;
            float max = -currentX;
            if (dx < min) {
                dx = min;
            }
            if (dx > max) {
                dx = max;
            }
        }

        if (layoutHeight >= currentHeight) {
            dy = 0;
        } else {
            float min = layoutHeight - currentHeight - currentY;
            float max = -currentY;
            if (dy < min) {
                dy = min;
            }
            if (dy > max) {
                dy = max;
            }
        }
        super.panBy(dx, dy);
    }

    @Override
    protected Matrix getImageViewMatrix() {
        // 合并适配Matrix与缩放Matrix，并通知监听者
        super.getImageViewMatrix();
        // Fit is applied first and zoom after it, so zoom works in view coordinates on top of the
        // fitted page; combinedMatrix is the same object on every call, so a listener that keeps
        // the reference sees later values.
        combinedMatrix.set(fitMatrix);
        combinedMatrix.postConcat(zoomMatrix);

        for (PageLayer.MatrixListener listener : matrixListeners) {
            listener.onMatrixChanged(combinedMatrix);
        }
        // The superclass result is not used; the displayMatrix field is returned instead.
        return displayMatrix;
    }

    public void addMatrixListener(PageLayer.MatrixListener listener) {
        // Listeners are notified on every getImageViewMatrix call; one added twice is notified
        // twice.
        matrixListeners.add(listener);
    }

    public boolean isZoomed() {
        // The 1.01 threshold lets a zoom factor that is only about 1 count as not zoomed.
        return getScale(zoomMatrix) > 1.01;
    }

    @Override
    protected float maxZoom() {
        // Upper zoom bound given to the superclass; scaleTo clamps only the lower end.
        return 8.0f;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean initial, int orientation) {
        // The fit matrix is refreshed first so it matches the current view and page size when the
        // new bitmap is set.
        updateFitMatrix(pageWidth, pageHeight, fitMatrix);
        super.setBitmap(bitmap, initial, orientation);
    }

    public void resetMatrix() {
        // Only the zoom part is cleared while the fit is kept, and getImageViewMatrix also
        // notifies the listeners of the reset.
        zoomMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }
}
