/*
 * Holds a hand-drawn stroke as a list of points and turns it into smoothed path segments. Each
 * change to the points, whether through addPoint, move or scale, edits or extends the list and
 * then calls updatePath. updatePath clears segments and rebuilds them from scratch before the base
 * class's updatePath runs. copyFrom gives the copy its own PointF objects.
 */
package com.syvilor.element;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public class FreehandPath extends SvgPath {
    /**
     * Public and mutable; edits made directly to this list show only after updatePath is called.
     */
    public List<PointF> points = new ArrayList<PointF>();

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);

        // Each point is copied, because move and scale change PointF objects in place and would
        // otherwise also shift the source stroke.
        points = new ArrayList<PointF>();
        for (PointF point : ((FreehandPath) another).points) {
            points.add(new PointF(point.x, point.y));
        }
    }

    @Override
    public void updatePath() {
        if (path != null) path.reset();
        else path = new Path();

        path.reset();

        segments.clear();

        PointF last = null;
        PointF curr;
        int count = points.size();
        // With no points, no segments are added and only the base updatePath runs.
        if (count >= 1) {
            last = points.get(0);
        }

        // A one-point stroke becomes a move and a zero-length line to the same spot.
        if (points.size() == 1) {
            MoveSegment move = new MoveSegment(last.x, last.y);
            LineSegment lineTo = new LineSegment(last.x, last.y);
            move.updateSvgString();
            lineTo.updateSvgString();
            segments.add(move);
            segments.add(lineTo);
        } else if (points.size() == 2) {

            last = points.get(0);
            MoveSegment move = new MoveSegment(last.x, last.y);

            curr = points.get(1);
            LineSegment lineTo = new LineSegment(curr.x, curr.y);

            segments.add(move);
            segments.add(lineTo);
        } else if (points.size() > 2) {

            last = points.get(0);
            curr = last;

            MoveSegment move = new MoveSegment(last.x, last.y);
            segments.add(move);

            // Smooth the stroke: curve to the midpoint of each pair, using the previous point as control point
            for (int i = 1; i < count; i++) {
                last = curr;
                curr = points.get(i);

                PointF mid = GeometryUtils.midpoint(curr, last);

                QuadraticSegment quadraticSegment = new QuadraticSegment(mid.x, mid.y, last.x, last.y);
                quadraticSegment.updateSvgString();
                segments.add(quadraticSegment);
            }
        }

        super.updatePath();
    }

    /**
     * Rebuilds every segment on each call, so the cost of adding a point grows with the stroke
     * length.
     */
    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
        updatePath();
    }

    @Override
    public void scale(float factor) {
        super.scale(factor);
        for (PointF point : points) {
            point.x *= factor;
            point.y *= factor;
        }

        updatePath();
    }

    @Override
    Paint createFillPaint() {
        return null;
    }

    @Override
    public void move(float dx, float dy) {
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }

        updatePath();
    }
}
