/*
 * FrameLayout that detects single taps anywhere on its area and reports each one to the listener
 * set through setMotionEventListener. dispatchTouchEvent hands every event to a
 * GestureDetectorCompat and then dispatches it normally. Children therefore get their touches
 * unchanged, and a tap is still seen when a child consumes it. The detector is built with the
 * application context from BinderAppDelegate, not with the view's own context.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.BinderAppDelegate;

public class LiveMeetFragmentContainer extends FrameLayout {
    private static final String TAG = LiveMeetFragmentContainer.class.getSimpleName();
    private MotionEventListener listener;
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(BinderAppDelegate.getAppContext(),
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                // Reads the field when the tap is confirmed, so a listener set or cleared later
                // takes effect. When it is null, taps are ignored.
                listener.onSingleTap();
            }
            return false;
        }

    });

    public LiveMeetFragmentContainer(Context context)
    {
        super(context);
    }
    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    void setMotionEventListener(MotionEventListener listener) {
        this.listener = listener;
    }
    interface MotionEventListener {
        void onSingleTap();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is dropped, so gesture detection never changes how the event
        // is dispatched or consumed.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
