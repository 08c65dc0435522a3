/*
 * Turns two-finger touches into rotation steps in degrees. onTouchEvent tracks two pointer ids and
 * records both positions when the second finger lands. On each move with exactly two pointers, it
 * computes how far the line between them turned, stores that for getAngle and calls the listener.
 * Lifting fingers shifts or clears the ids, pausing rotation until two pointers are down again.
 */
package com.belrazo.binder.ui.annotation.pageview.transform;

import android.view.MotionEvent;

/**
 * The detector for rotation gestures.
 */
public class RotateGestureDetector {

    private static final String TAG = RotateGestureDetector.class.getSimpleName();

    public interface OnRotateListener {
        /**
         * Responds to rotating events for a gesture.
         *
         * @param detector Detector which detects rotate gesture.
         */
        void onRotate(RotateGestureDetector detector);
    }

    private OnRotateListener listener;
    /**
     * Last known pointer positions; each move compares against them and then overwrites them.
     */
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    /**
     * -1 means no pointer is tracked in that slot.
     */
    private int firstPointerId;
    private int secondPointerId;
    /**
     * Change since the previous move event, not a running total.
     */
    private float angle;

    /**
     * Creates a RotateGestureDetector with the supplied listener.
     *
     * @param listener Listener.
     */
    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;

        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    /**
     * Accepts MotionEvents and dispatches events to a {@link OnRotateListener} when appropriate.
     *
     * @param event The event.
     * @return Always true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                firstPointerId = event.getPointerId(event.getActionIndex());
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Tracking starts only when exactly the second finger arrives; a third finger is
                // ignored here.
                if (event.getPointerCount() == 2) {
                    secondPointerId = event.getPointerId(event.getActionIndex());

                    // Fall back to pointer 0 when the first pointer was lost
                    if (firstPointerId == -1 && event.getPointerCount() == 2 && secondPointerId == 1) {
                        firstPointerId = 0;
                    }

                    if (firstPointerId != -1 && secondPointerId != -1) {
                        // findPointerIndex gives -1 for an id not in the event, and reading with
                        // it throws; the slot is then cleared so moves are skipped.
                        try {
                            firstX = event.getX(event.findPointerIndex(firstPointerId));
                            firstY = event.getY(event.findPointerIndex(firstPointerId));
                        } catch (Exception e) {
                            firstPointerId = -1;
                        }
                        try {
                            secondX = event.getX(event.findPointerIndex(secondPointerId));
                            secondY = event.getY(event.findPointerIndex(secondPointerId));
                        } catch (Exception e) {
                            secondPointerId = -1;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2 && firstPointerId != -1 && secondPointerId != -1) {
                    float nfx, nfy, nsx, nsy;

                    // nsx and nsy hold the first pointer and nfx and nfy the second, so the call
                    // below compares the vector from the first to the second pointer before and
                    // after the move.
                    nsx = event.getX(event.findPointerIndex(firstPointerId));
                    nsy = event.getY(event.findPointerIndex(firstPointerId));
                    nfx = event.getX(event.findPointerIndex(secondPointerId));
                    nfy = event.getY(event.findPointerIndex(secondPointerId));

                    angle = computeAngle(secondX, secondY, firstX, firstY, nfx, nfy, nsx, nsy);

                    secondX = nfx;
                    secondY = nfy;
                    firstX = nsx;
                    firstY = nsy;

                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = event.getPointerId(event.getActionIndex());
                if (pointerId == firstPointerId) {
                    // The remaining finger takes the first slot, so the next second finger pairs
                    // with it.
                    firstPointerId = secondPointerId;
                }
                secondPointerId = -1;
            }
            break;
            case MotionEvent.ACTION_UP:
                firstPointerId = -1;
            break;
        }

        return true;
    }

    /**
     * Returns the old line angle minus the new one, in degrees. Example: an old vector (10, 0) at
     * 0 and a new vector (0, 10) at 90 give -90.
     */
    private float computeAngle(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        // Compute the angle
        float a1 = (float) Math.atan2((fY - sY), (fX - sX));
        float a2 = (float) Math.atan2((nfY - nsY), (nfX - nsX));

        // Compute the change in angle
        float da = a1 - a2;

        // Keep da between -180 and 180
        float angleConvert = 360f;
        float angleMinimum = -180f;
        float angleMaximum = 180f;
        // The remainder keeps its sign, so the value lies between -360 and 360 before the two
        // corrections. Example: old 170 degrees and new -170 give 340, which becomes -20.
        da = (float) Math.toDegrees(da) % angleConvert;

        if (da < angleMinimum) {
            da += angleConvert;
        }

        if (da > +angleMaximum) {
            da -= angleConvert;
        }

        return da;
    }

    /**
     * Get calculated angle.
     *
     * @return Current angle.
     */
    public float getAngle() {
        return angle;
    }
}
