/*
 * Contract for one content layer of a page: gesture methods return true when the layer consumed
 * them, plus pause and resume, page-size updates and a listener for transform matrices.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/**
 * 代表页面的特定内容层，接收缩放、滚动、点击和旋转等手势。
 */
public interface PageLayer {
    boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor);

    boolean scrollContentBy(float dx, float dy);

    void onPause();
    void onResume();

    boolean tapAt(float x, float y);

    boolean rotate(int rotation);

    boolean isVisibleAt(float x, float y);

    interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }
    void setPageSize(float width, float height);
}
