/*
 * Places and moves one image element on the page. Any release while no image is held, or a release
 * outside the image without a drag, calls requestImage so a subclass can obtain an image.
 * loadImage then builds the element through createElement, sized to fit a quarter of the drawable
 * area and centered on the last tap. While an image is held, a press inside it starts a drag that
 * moves it by each pointer delta, and the scale and rotate hooks forward to the element.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgImage;
import org.apache.commons.io.FilenameUtils;

public abstract class BaseImageDrawer<T extends SvgImage> extends BaseDrawer<T> {
    private PointF lastPoint = new PointF(-1, -1);
    private PointF tapPoint = new PointF();
    /**
     * Set by a press inside the image, by setElement and by loadImage; while true, a release
     * outside the image finishes drawing without requesting a new image.
     */
    private boolean dragging = false;

    @Override
    public void setElement(SvgElement svgElement) {
        super.setElement(svgElement);
        dragging = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (element != null && element.getBounds().contains(event.getX(), event.getY())) {
                    element.setCacheEnabled(true);
                    dragging = true;
                    result.changed = true;
                    notifyChange();
                    updatePoint(lastPoint, event);
                } else {
                    dragging = false;
                    result.changed = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release outside the image finishes it through drawCallback, even after a drag
                // that ended there.
                if (element != null
                        && !element.getBounds().contains(event.getX(), event.getY())) {
                    drawCallback.onDrawFinished();
                }
                // A plain tap inside the drawable area is remembered as the place for the next
                // image and offered to selectCallback for hit testing.
                if (isInside(event) && !dragging) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    selectCallback.hitTest(event.getX(), event.getY());
                }
                if (element == null || (!element.getBounds().contains(event.getX(), event.getY())
                        && !dragging)) {
                    requestImage();
                }
                if (element != null) {
                    result.changed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastPoint stays at -1 until a press on the image records it, so earlier moves
                // are ignored. For example, lastPoint (100, 100) and a move to (110, 95) shift the
                // image by (10, -5).
                if (dragging
                        && event.getPointerCount() == 1
                        && lastPoint.x != -1) {
                    element.move(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    updatePoint(lastPoint, event);
                    result.changed = false;
                    notifyChange();
                }

                break;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (element != null) {
            element.render(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        return (element != null);
    }

    /**
     * Reads only the image bounds, then scales the image to fit within a quarter of the drawable
     * width and height while keeping its aspect ratio. Example: a drawable area of 1000 by 800 and
     * an image of 500 by 100 give ratios 0.5 and 2, so 0.5 wins and the image becomes 250 by 50.
     */
    public void loadImage(String url) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, option);

        int height = option.outHeight;
        int width = option.outWidth;
        float wRatio = drawableRect.width() / 4 / width;
        float hRatio = drawableRect.height() / 4 / height;

        float ratio = Math.min(wRatio, hRatio);

        float targetWidth = width * ratio;
        float targetHeight = height * ratio;

        element = createElement();

        applyStyle(element);

        // A tap point still at (0, 0) counts as no tap, so the image is centered in the drawable
        // area instead.
        if (tapPoint.x == 0 && tapPoint.y == 0) {
            tapPoint.x = (drawableRect.left + drawableRect.right) / 2;
            tapPoint.y = (drawableRect.top + drawableRect.bottom) / 2;
        }
        element.setX(tapPoint.x - targetWidth / 2);
        element.setY(tapPoint.y - targetHeight / 2);

        element.setWidth(targetWidth);
        element.setHeight(targetHeight);

        element.setLocalPath(url);
        // href keeps only the file name part of the path; the full path stays in localPath.
        element.setHref(FilenameUtils.getName(url));

        element.setCacheEnabled(true);
        dragging = true;
        result.changed = true;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // Scaling uses the per-step deltaFactor, not the cumulative scaleFactor, and requires a
        // held element.
        element.onScale(deltaFactor);
        return true;
    }

    @Override
    public boolean onRotate(int degree) {
        element.rotate(degree);
        return true;
    }

    @Override
    public boolean isTextEditable() {
        return true;
    }

    protected abstract T createElement();

    protected abstract void requestImage();
}
