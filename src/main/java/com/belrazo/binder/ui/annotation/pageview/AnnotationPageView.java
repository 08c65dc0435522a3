/*
 * Abstract FrameLayout that feeds touch events to scale, rotate and general gesture detectors and
 * passes each resulting gesture to its PageLayer list in order. For scale, rotate, scroll and
 * double tap, the first layer that reports consumption stops the loop. zoomLevel carries the
 * running pinch scale across events and is resynced from BackgroundLayer2 whenever that layer
 * consumes a scale or double tap. Subclasses supply touch routing: dispatchTouch handles only
 * scale and rotation, and scroll and tap gestures reach layers only through handleGesture.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer2;
import com.belrazo.binder.ui.annotation.pageview.layer.PageLayer;
import com.belrazo.binder.ui.annotation.pageview.transform.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationPageView extends FrameLayout
        implements ScaleGestureDetector.OnScaleGestureListener,
        RotateGestureDetector.OnRotateListener {

    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotationDetector;
    private GestureDetector gestureDetector;

    protected boolean pageLocked = false;
    protected List<PageLayer> layers = new ArrayList<PageLayer>();

    private float zoomLevel = 1F;

    protected boolean scaleEnabled = true;
    protected boolean rotateEnabled = true;

    public AnnotationPageView(Context context) {
        super(context);
        initDetectors();
    }

    public AnnotationPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors();
    }

    public AnnotationPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDetectors();
    }

    @TargetApi(21)
    public AnnotationPageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initDetectors();
    }
    
    /**
     * Every constructor calls this, so the detectors exist before any touch arrives.
     */
    protected void initDetectors() {
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotateGestureDetector(this);
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
    }

    /**
     * Entry point for processing all touch events
     * @param event touch event
     */
    public boolean dispatchTouch(MotionEvent event) {

        // Always returns true, claiming every event even when both detectors are disabled.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        if (rotateEnabled) {
            rotationDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Main routine to scroll the view around
     * @param event Touch event to check
     */
    protected void handleGesture(MotionEvent event) {
        // Skipped during a pinch so a two-finger scale is not also read as a scroll or tap.
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Returning true from onScale makes each getScaleFactor relative to the previous event, so
        // multiplying accumulates: 1.0 times 1.1 gives 1.1, then times 1.1 gives 1.21.
        zoomLevel *= detector.getScaleFactor();
        for (PageLayer layer : layers) {
            boolean consumed = layer.scaleTo(zoomLevel, detector.getFocusX(), detector.getFocusY(), scaleDetector.getScaleFactor());

            if (consumed) {

                if (layer instanceof BackgroundLayer2) {
                    //keep the zoom level in sync with the scale level the background layer ended up with
                    float scale = ((BackgroundLayer2) layer).currentScaleLevel;
                    if (scale > 0) {
                        // For example, if zoomLevel reached 2.2 but the background layer settled
                        // at 2.0, the next pinch step continues from 2.0.
                        zoomLevel = scale;
                    }
                }

                return true;
            }
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Every layer is paused for the whole pinch and resumed in onScaleEnd.
        for (PageLayer layer : layers) {
            layer.onPause();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        for (PageLayer layer : layers) {
            layer.onResume();
        }
    }

    @Override
    public void onRotate(RotateGestureDetector detector) {
        for (PageLayer layer : layers) {
            // The angle is truncated to whole degrees, so 12.7 becomes 12.
            boolean consumed = layer.rotate((int)detector.getAngle());
            if (consumed) {
                return;
            }
        }
    }

    /**
     * Check if this page is locked or not.
     *
     * @return true if the page is locked
     */
    public boolean isPageLocked() {
        return pageLocked;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float xDelta, float yDelta) {

            for (PageLayer layer : layers) {
                // GestureDetector reports distance as previous minus current position, so negating
                // it moves content in the direction the finger moved.
                boolean consumed = layer.scrollContentBy(-xDelta, -yDelta);
                if (consumed) {
                    return true;
                }
            }
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent event) {
            for (PageLayer layer : layers) {
                // While the page is locked, the background layer is skipped, so a double tap
                // cannot change its scale.
                if (!(pageLocked && layer instanceof BackgroundLayer2)) {
                    boolean consumed = layer.tapAt(event.getX(), event.getY());
                    if (consumed) {
                        if (layer instanceof BackgroundLayer2) {
                            //the double tap may have changed the background layer's scale level
                            float scale = ((BackgroundLayer2) layer).currentScaleLevel;
                            if (scale > 0)
                                zoomLevel = scale;
                        }
                        break;
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            for (PageLayer layer : layers) {
                if (layer.isVisibleAt(event.getX(), event.getY())) {
                    break;
                }
            }
            return true;
        }
    }
}
