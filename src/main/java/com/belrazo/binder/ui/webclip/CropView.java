/*
 * Lets the user drag out a rectangular crop region with eight handles: corners at even indices and
 * edge midpoints at odd ones, starting as 0 top-left, 2 bottom-left, 4 bottom-right and 6
 * top-right. setBounds must run first; the next touch then builds the handles through initCorners.
 * Dragging a corner or midpoint moves the handles that share its edges and then recomputes the
 * midpoints, while dragging elsewhere moves the whole box if it stays inside bounds. Each handle
 * wraps the Point stored in corners, so every move shows in onDraw's rectangle. The listener hears
 * when a touch starts and gets the rectangle between handles 0 and 4 on release.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class CropView extends View {

    private static final String TAG = CropView.class.getSimpleName();

        public interface OnRectSelectedListener {
            void onSelectionStarted();

            void onRectSelected(Rect rect);
        }

        /**
         * A handle bitmap drawn with its top-left at point; the point is the caller's own object,
         * so setX and setY change it too.
         */
        public static class CropHandle {
            Point point;
            Context context;
            Bitmap bitmap;
            int id;

            public CropHandle(Context context, int resourceId, Point point) {
                // Ids come from the shared static counter, which initCorners resets to 0 before
                // making eight handles, so each id equals the handle's index in handles;
                // onTouchEvent relies on this.
                this.id = ballIdCounter++;
                this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                this.context = context;
                this.point = point;
            }

            public int getWidth() {
                return bitmap.getWidth();
            }

            public int getHeight() {
                return bitmap.getHeight();
            }

            public Bitmap getBitmap() {
                return bitmap;
            }

            public int getX() {
                return point.x;
            }

            public int getY() {
                return point.y;
            }

            public int getId() {
                return id;
            }

            public void setX(int x) {
                point.x = x;
            }

            public void setY(int y) {
                point.y = y;
            }

        }

        /**
         * Handle positions in the order given above; all are null until initCorners runs, which
         * onDraw and ACTION_DOWN test for.
         */
        Point[] corners = new Point[8];
        private ArrayList<CropHandle> handles = new ArrayList<>();
        /**
         * Last touch point while the whole box is dragged; each move applies only the change since
         * this point.
         */
        private int lastX;
        private int lastY;
        /**
         * Index of the grabbed handle, or -1 when a drag moves the whole box.
         */
        private int selectedIndex = 0;
        static int ballIdCounter = -1;
        private OnRectSelectedListener listener;
        public int ballWidth;
        public int ballHeight;
        /**
         * Clamp area in handle top-left coordinates, set by setBounds.
         */
        private Rect bounds;
        Paint paint = new Paint();
        Canvas canvas;

    public CropView(Context context) {
        super(context);
        setFocusable(true);

        canvas = new Canvas();
        ballIdCounter = 0;
    }

    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.listener = listener;
    }

    public void setBounds(Rect rect) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ball);
        this.ballWidth = bitmap.getWidth();
        this.ballHeight = bitmap.getHeight();
        // The rect is shifted by half the handle bitmap's size, so clamping a handle's top-left
        // point keeps its center near the given rect.
        this.bounds = new Rect(rect.left - ballWidth / 2, rect.top - ballHeight / 2, rect.right - ballWidth / 2, rect.bottom - ballWidth / 2);

        // Clearing corners makes the next ACTION_DOWN rebuild the handles inside the new bounds.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // corners[7] is the last point initCorners sets, so nothing is drawn until the handles
        // exist.
        if (corners[7] == null) {
            return;
        }
        //Rectangle
        int left = corners[0].x;
        int top = corners[0].y;
        int right = corners[0].x;
        int bottom = corners[0].y;

        // Takes the min and max over all eight points, so the box still spans the handles even
        // after a corner is dragged past its opposite.
        for (int i = 1; i < corners.length; i++) {
            if (left > corners[i].x) left = corners[i].x;
            if (top > corners[i].y) top = corners[i].y;
            if (right < corners[i].x) right = corners[i].x;
            if (bottom < corners[i].y) bottom = corners[i].y;
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Points are handle top-lefts, so half a handle width is added on each side to run the
        // rectangle through the handle centers; it is drawn once as an outline and again filled.
        canvas.drawRect(handles.get(0).getWidth() / 2 + left, handles.get(0).getWidth() / 2 + top, handles.get(4).getWidth() / 2 + right, handles.get(4).getWidth() / 2 + bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        canvas.drawRect(handles.get(0).getWidth() / 2 + left, handles.get(0).getWidth() / 2 + top, handles.get(4).getWidth() / 2 + right, handles.get(4).getWidth() / 2 + bottom, paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);
        for (int i = 0; i < handles.size(); i++) {
            CropHandle ball = handles.get(i);
            canvas.drawBitmap(ball.getBitmap(),
                    ball.getX(),
                    ball.getY(),
                    paint);
        }
    }

    /**
     * Puts each odd-index handle at the integer midpoint of its two neighbours; the modulo wraps
     * handle 7 to neighbours 6 and 0. Assumes exactly eight handles.
     */
    private void updateMidpoints() {
        for (int i = 0; i < handles.size(); i++) {
            if (i % 2 == 1) {

                CropHandle leftBall = handles.get((i + 7) % 8);
                CropHandle rightBall = handles.get((i + 1) % 8);
                CropHandle currentBall = handles.get(i);
                currentBall.setX((leftBall.getX() + rightBall.getX()) / 2);
                currentBall.setY((leftBall.getY() + rightBall.getY()) / 2);

            }
        }
    }

    public void initCorners() {
        // Places the box over the middle half of the bounds. Example: right 1000 and bottom 800
        // give x 250 to 750 and y 200 to 600, with midpoints at x 500 and y 400; each half is
        // divided separately, so odd values round down twice.
        int left = bounds.right / 4;
        int top = bounds.bottom / 4;
        int right = bounds.right / 4 * 3;
        int bottom = bounds.bottom / 4 * 3;
        corners[0] = new Point();
        corners[0].x = left;
        corners[0].y = top;
        corners[1] = new Point();
        corners[1].x = left;
        corners[1].y = bottom / 2 + top / 2;
        corners[2] = new Point();
        corners[2].x = left;
        corners[2].y = bottom;
        corners[3] = new Point();
        corners[3].x = right / 2 + left / 2;
        corners[3].y = bottom;
        corners[4] = new Point();
        corners[4].x = right;
        corners[4].y = bottom;
        corners[5] = new Point();
        corners[5].x = right;
        corners[5].y = bottom / 2 + top / 2;
        corners[6] = new Point();
        corners[6].x = right;
        corners[6].y = top;
        corners[7] = new Point();
        corners[7].x = right / 2 + left / 2;
        corners[7].y = top;

		// Handles are rebuilt from the new points with the id counter reset, which keeps ids equal
		// to indices.
		handles.clear();
		ballIdCounter = 0;
		for (Point pt : corners) {
			handles.add(new CropHandle(getContext(), R.drawable.ball, pt));
		}

        invalidate();
        // Reports the new box at once, before any drag.
        notifySelection();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int eventAction = event.getAction();

        int X = (int) event.getX();
        int Y = (int) event.getY();

        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                notifySelectionStarted();
                // The first touch only creates the handles and selects none, so dragging on from
                // it moves the whole box.
                if (corners[0] == null) {
                    initCorners();
                    selectedIndex = -1;
                    lastX = X;
                    lastY = Y;
                    break;
                }
                selectedIndex = -1;
                // Walks from the last handle, the one drawn on top, and takes the first whose
                // center lies within one full handle width of the touch.
                for (int i = handles.size() - 1; i >= 0; i--) {

                    CropHandle ball = handles.get(i);

                    // check to see if the user clicked on a ball
                    int centerX = ball.getX() + ball.getWidth() / 2;
                    int centerY = ball.getY() + ball.getHeight() / 2;
                    paint.setColor(Color.CYAN);


                    double radCircle = Math
                            .sqrt((((centerX - X) * (centerX - X)) + (centerY - Y)
                                    * (centerY - Y)));

                    if (radCircle < ball.getWidth()) {

                        // The id doubles as the index into handles.
                        selectedIndex = ball.getId();
                        invalidate();
                        break;

                    }
                    invalidate();
                }

                // The user clicked somewhere that wasn't a ball so move the entire
                // set of points.
                if (selectedIndex == -1) {
                    lastX = X;
                    lastY = Y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The touch is clamped to bounds before any handle moves.
                if (X < bounds.left) {
                    X = bounds.left;
                }

                if (X > bounds.right) {
                    X = bounds.right;
                }

                if (Y < bounds.top) {
                    Y = bounds.top;
                }

                if (Y > bounds.bottom) {
                    Y = bounds.bottom;
                }

                if (selectedIndex > -1) {
                    CropHandle movedBall = handles.get(selectedIndex);

                    movedBall.setX(X);
                    movedBall.setY(Y);

                    // A corner shares its x with the handle two steps around the box and its y
                    // with the corner on the other side. Example: for 0, (10 - 0) % 8 = 2 takes x
                    // and (6 - 0) % 8 = 6 takes y; for 6, 4 takes x and 0 takes y.
                    if (selectedIndex % 2 == 0) {
                        Log.d(TAG, "Corner move");
                        int idxForX = (10 - selectedIndex) % 8;
                        CropHandle leftColorBall = handles.get(idxForX);
                        leftColorBall.setX(X);
                        int idxForY = (6 - selectedIndex) % 8;
                        CropHandle upColorBall = handles.get(idxForY);
                        upColorBall.setY(Y);
                        updateMidpoints();
                    } else {
                        Log.d(TAG, "No Corner move");
                        // Indices 1 and 5 sit on the left and right edges, so both neighbouring
                        // corners take the new x; 3 and 7 sit on the bottom and top, so their
                        // neighbours take the new y.
                        if (selectedIndex % 4 == 1) {
                            int idxForX = (selectedIndex + 7) % 8;
                            CropHandle leftColorBall = handles.get(idxForX);
                            leftColorBall.setX(X);
                            int idxForY = (selectedIndex + 1) % 8;
                            CropHandle rightColorBall = handles.get(idxForY);
                            rightColorBall.setX(X);
                        } else {
                            int idxForX = (selectedIndex + 7) % 8;
                            CropHandle upColorBall = handles.get(idxForX);
                            upColorBall.setY(Y);
                            int idxForY = (selectedIndex + 1) % 8;
                            CropHandle downColorBall = handles.get(idxForY);
                            downColorBall.setY(Y);
                        }
                        // Recomputing midpoints snaps the dragged midpoint back to the middle of
                        // its edge along that edge: after dragging 1 it keeps its x, but its y
                        // becomes the average of handles 0 and 2.
                        updateMidpoints();
                    }

                    paint.setColor(Color.CYAN);
                    invalidate();
                    // Leaves the switch, so a handle drag never also moves the whole box.
                    break;
                }

                int deltaX = X - lastX;
                int deltaY = Y - lastY;

                // The last point advances even if the move below is refused, so a refused step is
                // not applied later.
                lastX = X;
                lastY = Y;

                // The box moves only if every handle stays inside bounds, so it stops at an edge
                // instead of changing shape.
                boolean canMove = true;
                for (CropHandle colorBall : handles) {
                    int ballX = colorBall.getX() + deltaX;
                    int ballY = colorBall.getY() + deltaY;
                    if (ballX < bounds.left || ballX > bounds.right || ballY < bounds.top || ballY > bounds.bottom) {
                        canMove = false;
                        break;
                    }
                }

                if (canMove) {
                    for (CropHandle colorBall : handles) {
                        colorBall.setX(colorBall.getX() + deltaX);
                        colorBall.setY(colorBall.getY() + deltaY);
                    }
                }

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Release reports the final box.
                notifySelection();
                break;

            default:
                //do nothing
                break;
        }

        invalidate(); // redraw the canvas.
        return true; // the touchEvent was handled.

    }

    private void notifySelection() {

        if (listener != null) {
            // The rectangle runs between the centers of handles 0 and 4, which initCorners places
            // at top-left and bottom-right.
            int left = handles.get(0).getX() + ballWidth / 2;
            int top = handles.get(0).getY() + ballHeight / 2;
            int right = handles.get(4).getX() + ballWidth / 2;
            int bottom = handles.get(4).getY() + ballHeight / 2;
            Rect r = new Rect(left, top, right, bottom);

            Log.d(TAG, "selected: " + r);
            listener.onRectSelected(r);
        }
    }

    private void notifySelectionStarted() {
        if (listener != null) {
            listener.onSelectionStarted();
        }
    }

}
