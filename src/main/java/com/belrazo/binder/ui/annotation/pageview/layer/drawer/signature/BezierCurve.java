package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Represents a Bezier curve between 4 points
 */
public class BezierCurve {

    public static class SignaturePoint {
        public float x;
        public float y;
        public long time;

        private boolean begin;
        private boolean end;

        public void markEnd() {
            this.end = true;
        }

        public boolean isEnd() {
            return this.end;
        }

        public SignaturePoint(float x, float y, long time, boolean begin, boolean end) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.begin = begin;
            this.end = end;
            if (this.end) {
                this.end = end;
            }
        }

        /**
         * Get the Euclidian distance between this point and another
         *
         * @param otherPoint the other point to get the distance between
         * @return the distance between this point and the other point
         */
        protected float distance(SignaturePoint otherPoint) {
            final float dx = x - otherPoint.x;
            final float dy = y - otherPoint.y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Get speed between two points
         *
         * @param otherPoint Another vertex
         * @return Speed in pixels per unit of time
         */
        public float velocity(SignaturePoint otherPoint) {
            // Call this on the later point. A zero time difference gives Infinity, or NaN when the
            // distance is also zero. For example, 30 px over 10 ms gives 3.
            return distance(otherPoint) / (this.time - otherPoint.time);
        }
    }

    /**
     * Start point of this segment
     */
    private SignaturePoint startPoint;

    /**
     * End point of this segment
     */
    private SignaturePoint endPoint;

    /**
     * First control point
     */
    private SignaturePoint controlPoint1;

    /**
     * Second control point
     */
    private SignaturePoint controlPoint2;

    /**
     * Drawing length of the curve
     */
    private int length;

    private int color;

    /**
     * Instantiates a new bezier curve segment with the 2 endpoints and 2 control points
     *
     * @param startPoint   the startPoint
     * @param controlPoint1 the first control point
     * @param controlPoint2 the second control point
     * @param endPoint     the endPoint
     */
    public BezierCurve(SignaturePoint startPoint, SignaturePoint controlPoint1, SignaturePoint controlPoint2, SignaturePoint endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
        // Length of the control polygon, truncated. It is used as the dot count, roughly one dot
        // per pixel. A length of 0 draws nothing.
        this.length = (int) (startPoint.distance(controlPoint1) + controlPoint1.distance(controlPoint2) + controlPoint2.distance(endPoint));
    }

    /**
     * Draw this curve segment onto the canvas
     *
     * @param canvas     canvas
     * @param paint      paint brush
     * @param startWidth the width of the stroke at the start of the segment
     * @param endWidth   the width of the stroke at the end of the segment
     */
    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        final float originalWidth = paint.getStrokeWidth();
        final float widthDelta = endWidth - startWidth;

        for (int i = 0; i < length; ++i) {
            // t never reaches 1. The end point is drawn as the next segment's start.
            float t = (float) i / (float) length;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1.0f - t;
            float uu = u * u;
            float uuu = uu * u;

            // Bernstein form: (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3.
            float x = uuu * startPoint.x;
            x += 3 * uu * t * getControlPoint1().x;
            x += 3 * u * tt * getControlPoint2().x;
            x += ttt * endPoint.x;

            float y = uuu * startPoint.y;
            y += 3 * uu * t * getControlPoint1().y;
            y += 3 * u * tt * getControlPoint2().y;
            y += ttt * endPoint.y;

            // Overwrites the shared paint's color, and only the width is restored afterwards.
            paint.setColor(this.getColor());
            // Width follows t^3, so it stays near startWidth for most of the segment. At t = 0.5
            // only 1/8 of the change has been applied.
            paint.setStrokeWidth(startWidth + ttt * widthDelta);

            canvas.drawPoint(x, y, paint);
        }

        paint.setStrokeWidth(originalWidth);
    }

    public int getColor() {
        return color;
    }

    public SignaturePoint getControlPoint1() {
        return controlPoint1;
    }

    public SignaturePoint getControlPoint2() {
        return controlPoint2;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
