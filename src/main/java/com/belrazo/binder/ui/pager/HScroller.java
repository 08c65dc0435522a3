package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.util.Log;

/**
 * this scrollview holds an viewgroup to layout the page content with sub views which can be scroll horizontally.
 */
public class HScroller extends HorizontalScrollView {
    /**
     * The scale detector and the tap detector together decide, in onInterceptTouchEvent, whether a
     * horizontal drag may be taken away from the child.
     */
    private final static String TAG = HScroller.class.getSimpleName();
    protected GestureDetector gestureDetector;
    private HScrollListener listener;
    private ScaleGestureDetector scaleDetector;

    /**
     * The interface to scroll view to judge the scroll behavior
     */
    public interface HScrollListener {
        /**
         * check if the predefined condition follow to this callback indicated
         *
         * @param scrollView
         * @return true indicate the condition is met and you can handle this scroll event,or return false
         */
        boolean canScroll(HScroller scrollView);
    }

    /**
     * Set the scroll listener to the scroll view
     *
     * @param scrollListener
     */
    public void setOnHScrollListener(HScrollListener scrollListener) {
        // Replaces any earlier listener. A null listener means scrolling is never vetoed.
        listener = scrollListener;
    }

    /**
     * Handle the scale gesture of the pinch zoom
     */
    public class HScrollScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Returning true from onScaleBegin lets the detector start a pinch, so isInProgress() can
         * turn true and block interception.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector de) {
            return true;
        }
    }

    /**
     * Handle the tap gesture(onSingleTapUp and onDoubleTap)
     */
    public class HScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true makes gestureDetector.onTouchEvent report the event as handled, and
         * onInterceptTouchEvent then declines to intercept it.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "", "VScrollView onDoubleTap");
            return true;
        }

        /**
         * Returning true on the up event of a tap keeps this scroller from intercepting, so the
         * child receives the tap.
         */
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
        scaleDetector = new ScaleGestureDetector(context, new HScrollScaleListener());
        // With a null handler the detector uses the calling thread's looper, so this view must be
        // created on a looper thread.
        gestureDetector = new GestureDetector(context, new HScrollGestureListener(), null, true);
    }

    public HScroller(Context context) {
        super(context);
        // Every constructor builds the detectors, because onInterceptTouchEvent uses them on the
        // first event. An override of initDetectors runs before a subclass's own field
        // initializers.
        this.initDetectors(context);
    }

    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDetectors(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initDetectors(context);
    }


    /**
     * Override the method to handle the scroll conditions
     *
     * @param ev
     * @return false while the listener disables scrolling, a scale is in progress or a tap was detected,
     * otherwise the result of the default handling
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Captured before the default handling, for the log line below.
        int oldAction = ev.getAction();
        boolean bRet = false;
        // you can return false to indicate disable scroll
        if (listener != null && !listener.canScroll(HScroller.this)) {
            return bRet;
        }

        // the scale gesture will disable scroll when in progress.
        if (scaleDetector.onTouchEvent(ev) && scaleDetector.isInProgress())
            return bRet;

        // disable tap event
        if (gestureDetector.onTouchEvent(ev))
            return bRet;

        // An IllegalArgumentException from the default handling is swallowed. bRet stays false, so
        // the event goes on to the child.
        try {
            bRet = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }

        Log.d(TAG, "MXHScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
        return bRet;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        try {
            int oldAction = ev.getAction();
            // Same rule as interception: an IllegalArgumentException here leaves bRet false, and
            // the event is reported as not handled.
            bRet = super.onTouchEvent(ev);
            Log.d(TAG, "MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MXHScrollView", "e=" + e.getMessage());
        }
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

        Log.d(TAG, "HScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());

        int nCount = getChildCount();
        if (nCount > 0) {
            ViewGroup v = (ViewGroup) getChildAt(0);
            if (v.getWidth() != 0 && v.getHeight() == 0) {

            }
        }

        // The child is forced to exactly the viewport size at (0, 0) on every size change. For
        // example, 720x1280 gives the child layout(0, 0, 720, 1280).
        ViewGroup child = getFirstChid();
        if (child != null) {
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
