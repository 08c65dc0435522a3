/*
 * Provides the shared touch handling and annotation hooks for the page views a page fragment
 * hosts, with most operations left as empty methods for subclasses to override. The constructor
 * inflates the subclass's layout and creates scale, rotation and general gesture detectors.
 * Touches take one of two paths. With the laser-pointer tool active, they move a local pointer
 * image and report its position, after transformPoint, to the PageControl. Otherwise they feed the
 * scale and rotation detectors and then the general detector, whose taps and long presses are
 * posted on the shared event bus. Annotation mode changes are written to the AnnotationSettings
 * instance returned by getInstance, not to fields of the view.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.transform.RotateGestureDetector;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.DefaultBusProvider;
import com.belrazo.util.Log;

public abstract class BasePageView extends FrameLayout
        implements ScaleGestureDetector.OnScaleGestureListener, RotateGestureDetector.OnRotateListener {

    /**
     * Null until setAnnotationTool or finishAnnotating is called; the value LaserPointer switches
     * onTouchEvent into pointer mode.
     */
    protected AnnotationTool annotationTool;
    protected Page2 page;
    /**
     * May be null, in which case laser pointer moves and clears are not reported.
     */
    protected PageControl pageControl;

    // the coordinate of last touch point
    protected int touchX;
    /**
     * Both touch fields are written only by confirmed single taps, with the float coordinates
     * truncated to int.
     */
    protected int touchY;

    protected GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotationDetector;
    /**
     * When false, the matching detector never receives events.
     */
    protected boolean scaleEnabled = true;
    protected boolean rotationEnabled = true;
    /**
     * Product of every scale step since creation, e.g. steps of 1.2 then 0.5 leave 0.6; nothing
     * here resets it.
     */
    protected float scaleFactor = 1.0f;

    private ImageView laserPointerView;
    /**
     * Half the pointer's pixel size, subtracted from the touch point so the image is centred on
     * it.
     */
    private float laserOffsetX;
    private float laserOffsetY;
    private FrameLayout.LayoutParams laserLayoutParams;

    /**
     * initViews calls getLayoutRes from here, before any subclass field initialisers have run, so
     * an override must return a value that does not depend on subclass state.
     */
    public BasePageView(@NonNull Context context) {
        super(context);

        initViews();
    }

    protected abstract @LayoutRes int getLayoutRes();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In laser mode only down and move are handled, so lifting the finger leaves the pointer
        // where it was, and no detector sees the event, so zooming and taps are off while this
        // tool is active.
        if (annotationTool == AnnotationTool.LaserPointer) {
            // handle the laser pointer event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    showLaserPointer(event.getX(), event.getY());
                    if (page != null) {
                        // Raw view coordinates are passed; sendLaserPoint converts them with
                        // transformPoint before reporting.
                        sendLaserPoint(page.getItemId(), event.getX(), event.getY());
                    }
                    break;
            }
        } else {
            // Let the ScaleGestureDetector inspect all events.
            if (scaleEnabled) {
                scaleDetector.onTouchEvent(event);
            }

            if (rotationEnabled) {
                rotationDetector.onTouchEvent(event);
            }

            // Runs after the scale detector has seen the event, so it can check whether a pinch is
            // under way.
            dispatchGeneralGesture(event);
        }

        // Returning true for every event, including ACTION_DOWN, keeps the rest of each gesture
        // coming to this view.
        return true;
    }

    protected void dispatchGeneralGesture(MotionEvent event) {
        // Events that arrive during a pinch are withheld from the general detector, so a
        // two-finger zoom is not also read as a scroll or long press.
        if (!scaleDetector.isInProgress()) {
            Log.d("brad", "detectGeneralGesture: " + event);
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Turns general gestures into bus events or hooks: confirmed single taps post a tap event,
     * long presses post only while the view is long-clickable, and double taps call
     * onDoubleTapped.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Claims scrolls without acting on them.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if(isLongClickable()) {
                fireLongPressEvent(e);
            }
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only after the double-tap timeout passes, so a double tap
            // does not also post a single-tap event.
            postTouchEvent(e);
            return true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Returning true makes the detector treat each step as handled, so the next ratio is
        // relative to this event and multiplying them gives the total zoom.
        scaleFactor *= scaleGestureDetector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to deliver onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public void onRotate(RotateGestureDetector rotationDetector) {

    }

    public void setPrimary(boolean isPrimary) { }

    public String getCurrentElementId() {
        return null;
    }

    public void selectElement(String imagePageElementId) {
    }

    public void activatePage() {

    }

    public void deactivatePage() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posted so the layout request runs after the current layout pass instead of during it.
        post(new Runnable() {
            @Override
            public void run() {
                BasePageView.this.requestLayout();
            }
        });
    }

    private void postTouchEvent(MotionEvent e) {
        touchX = (int) e.getX();
        touchY = (int) e.getY();

        // Posts code 501 with this view as source and the MotionEvent as payload on the shared
        // bus.
        BusEvent evt = BusEvent.obtain(this, 501, e);
        DefaultBusProvider.getBus().post(evt);
    }

    protected void fireLongPressEvent(MotionEvent e) {
        // Same as the tap event but with code 504; reached only when the view is long-clickable.
        BusEvent evt = BusEvent.obtain(this, 504, e);
        DefaultBusProvider.getBus().post(evt);
    }

    protected void onDoubleTapped() {

    }

    public boolean isPageLocked() {
        return false;
    }

    public boolean isZoomed() {
        return false;
    }

    public boolean hasSelection() {
        return false;
    }

    public void commitChanges() {

    }

    public void finishAnnotating(boolean save) {
        // Resets the tool, asks the PageControl to clear the reported pointer for this page, then
        // hides the local image.
        annotationTool = AnnotationTool.None;
        if (page != null) {
            clearLaserPointer(page.getItemId());
        }

        hideLaserPointer();
    }

    public void startTextMode() {
        AnnotationSettings.getInstance().setSignStage(1);
    }

    public void resetAnnotationMode() {
        AnnotationSettings.getInstance().setSignStage(0);
    }

    public void startSignMode(boolean hasSignature) {
        if (hasSignature) {
            AnnotationSettings.getInstance().setSignStage(4);
        } else {
            AnnotationSettings.getInstance().setSignStage(2);
        }
    }

    /**
     * Clear and cancel both return the sign stage to 0 here, the same as resetAnnotationMode;
     * subclasses may override them separately.
     */
    public void clearAnnotationMode() {
        AnnotationSettings.getInstance().setSignStage(0);
    }

    public void cancelAnnotationMode() {
        AnnotationSettings.getInstance().setSignStage(0);
    }

    public void setFormFieldType(int formFieldType) {
    }

    public void setTextTagData(TextTagData textTagData) {
    }

    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    public void setAnnotationTool(AnnotationTool shapeDrawStyle) {
        annotationTool = shapeDrawStyle;
        // Any tool other than LaserPointer hides the pointer; choosing it shows the pointer at the
        // view centre before any touch.
        if (shapeDrawStyle != AnnotationTool.LaserPointer) {
            hideLaserPointer();
        } else {
            // Before the first layout the width and height are 0, so the pointer is placed at the
            // top-left corner, with margins of minus half its size.
            showLaserPointer(getWidth() / 2 , getHeight()/2);
        }
    }

    private void showLaserPointer(float x, float y) {
        int standardSize = 15;
        // 15 dp in pixels, e.g. density 2.0 gives 30 px and offsets of 15, so a touch at (100,
        // 200) sets margins 85 and 185.
        int size = (int) (standardSize * getResources().getDisplayMetrics().density);
        // The image is created on first show and reused; afterwards only its visibility and
        // margins change.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserLayoutParams = new FrameLayout.LayoutParams(size, size);
            laserOffsetX = size / 2;
            laserOffsetY = size / 2;
            laserLayoutParams.leftMargin = (int) (x - laserOffsetX);
            laserLayoutParams.topMargin = (int) (x - laserOffsetY);
            addView(laserPointerView, laserLayoutParams);
        }
        laserPointerView.setVisibility(VISIBLE);
        ((FrameLayout.LayoutParams)laserPointerView.getLayoutParams()).leftMargin = (int) (x - laserOffsetX);
        ((FrameLayout.LayoutParams)laserPointerView.getLayoutParams()).topMargin = (int) (y - laserOffsetY);
        // Setting the params again makes the view request a new layout, which is what moves the
        // image to the new margins.
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        // Keeps the pointer above any page content in the same frame.
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    public void updateLaserPointer(float x, float y) {
        // Reverse of sendLaserPoint: the point is mapped with isForDisplay true, into view
        // coordinates, before the pointer is drawn; with the base no-op transform both are the
        // same.
        float[] point = new float[] {x, y};
        transformPoint(point, true);
        showLaserPointer(point[0], point[1]);
    }

    public void stopLaserPointer() {
        hideLaserPointer();
    }

    /**
     * Converts the two-element array in place: false maps view coordinates to page coordinates,
     * true maps back.
     */
    protected void transformPoint(float[] point, boolean isForDisplay) {
        // let the derived class to convert the point if needed.
    }

    private void sendLaserPoint(String pageId, float x, float y) {
        float[] point = new float[] {x, y};
        transformPoint(point, false);
        if (pageControl != null) {
            // The casts truncate, so 12.9 becomes 12.
            pageControl.moveLaserPointer(pageId, (int) point[0], (int) point[1]);
        }
    }

    private void clearLaserPointer(String pageId) {
        if (pageControl != null) {
            pageControl.clearLaserPointer(pageId);
        }
    }

    public void hideLaserPointer() {
        // Does nothing if the pointer has never been shown.
        if (laserPointerView != null) {
            laserPointerView.setVisibility(GONE);
            laserPointerView.invalidate();
        }
    }

    public void setStrokeWidth(float width) {
    }

    public void setColor(int selectedColor) {
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void deleteSelectedAnnotation() {
    }

    public void bringSelectedToFront() {
    }

    public void editSelectedAnnotation() {
    }

    public void setImagePath(String photoPath) {
    }

    public void setFilePath(String filePath) {
    }

    public void addBubbleTag(BubbleTagData bubbleTagData) {
    }

    public void undoLastAction() {
    }

    public void redoLastAction() {
    }

    public void flushAnnotations() {

    }

    public void clearAllAnnotations() {
    }

    public void saveAnnotations(AsyncCallbacks.Callback<Void> callback) {

    }

    public void loadOriginalImage() {

    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void onPageResume() {

    }

    public void onPagePause() {

    }

    public void onPageDestroy() {

    }

    private void initViews() {
        // Enabled so GestureListener posts long-press events by default; a subclass can turn this
        // off with setLongClickable(false).
        super.setLongClickable(true);
        int layoutRes = getLayoutRes();
        // A layout id of 0 means nothing is inflated and the view starts empty.
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }
        // All three detectors report to this view or to its inner GestureListener.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotateGestureDetector(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }
}
