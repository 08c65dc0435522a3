package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.util.Log;

/**
 * this scrollview holds an viewgroup to layout the page content with sub views which can be scroll vertically.
 */
public class VScroller extends ScrollView {
    private final static String TAG = VScroller.class.getSimpleName();
    protected GestureDetector gestureDetector;
    private VScrollListener listener;
    private ScaleGestureDetector scaleDetector;

    public interface VScrollListener {
        /**
         * check if the predefined condition follow to this callback indicated
         *
         * @param scrollView
         * @return true indicate the condition is met and you can handle this scroll event,or return false
         */
        boolean canScroll(VScroller scrollView);
    }

    /**
     * Set the scroll listener to the scroll view
     *
     * @param scrollListener
     */
    public void setOnVScrollListener(VScrollListener scrollListener) {
        // Replaces any earlier listener. A null listener never vetoes scrolling.
        listener = scrollListener;
    }

    public VScroller(Context context) {
        super(context);
        this.initDetectors(context);
    }

    /**
     * Handle the scale gesture of the pinch zoom
     */
    public class VScrollScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector de) {
            // Returning true lets the pinch start, so isInProgress() can suppress handling in
            // shouldHandleTouch.
            return true;
        }
    }

    /**
     * Handle the tap gesture(onSingleTapUp and onDoubleTap)
     */
    public class VScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "", "VScrollView onSingleTapUp");
            return true;
        }
    }

    /**
     * Init the gesture detectors(scale and tap) to the scroll view
     *
     * @param context
     */
    protected void initDetectors(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new VScrollScaleListener());
        // A null handler binds the detector to the calling thread's looper.
        gestureDetector = new GestureDetector(context, new VScrollGestureListener(), null, true);
    }

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDetectors(context);
    }

    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initDetectors(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        try {
            // An IllegalArgumentException from the default handling is swallowed, and the event is
            // reported as not handled.
            bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }

        Log.d(TAG, "MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);
        return bRet;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // feed the gesture detectors with this event
        shouldHandleTouch(ev);
        // The result is only logged. This method always returns false, so this scroller never
        // takes events away from its children.
        boolean bRet = super.onInterceptTouchEvent(ev);
        Log.d(TAG, "MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());

        return false;
    }

    /**
     * Feed the gesture detectors and determine whether the event should be handled.
     *
     * @param ev
     * @return true means we should process it
     */
    private boolean shouldHandleTouch(MotionEvent ev) {
        // The order is listener veto, then pinch, then tap. A vetoed event reaches neither
        // detector.
        if (listener != null && !listener.canScroll(VScroller.this)) {
            return false;
        }

        if (scaleDetector.onTouchEvent(ev) && scaleDetector.isInProgress()) {
            return false;
        }

        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Scrolling happens here instead of by interception. The event goes to this view's own
        // onTouchEvent only when some view handled it and no veto, pinch or tap blocks it.
        boolean bRet = super.dispatchTouchEvent(ev);
        Log.d(TAG, "MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());

        if (bRet) {
            if (shouldHandleTouch(ev)) {
                onTouchEvent(ev);
            }
        }

        // The return value is the default dispatch result, whether or not this view scrolled.
        return bRet;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Override the layout change events, then you can fetch the target size and layout the sub views(pages etc)
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "VScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        Log.d(TAG, "VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);

        ViewGroup child = getFirstChid();
        if (child != null) {
            // The child is forced to exactly the viewport size at (0, 0) on every size change.
            child.layout(0, 0, w, h);
        }
    }

    /**
     * get the first view in the hierarchy of the current scroller
     *
     * @return The direct child of this current scroller
     */
    protected ViewGroup getFirstChid() {
        int nCount = getChildCount();
        // Throws ClassCastException if the first child is not a ViewGroup.
        return (nCount == 0) ? null : (ViewGroup) getChildAt(0);
    }


}
