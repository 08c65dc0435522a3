/*
 * Stores an open chain of points and draws it as connected straight lines, with a path that is
 * never closed. addPoint only appends, so once a path exists, new points show only after
 * updatePath, move or scale.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

public class PolylineShape extends SvgElement {
    private ArrayList<PointF> points = new ArrayList<PointF>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        PolylineShape tmp = (PolylineShape) another;
        // Each point is copied so that moving or scaling the copy leaves the source line
        // untouched.
        this.points = new ArrayList<PointF>();
        for (PointF point : tmp.getPoints()) {
            this.points.add(new PointF(point.x, point.y));
        }
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPolyline;
    }

    @Override
    public String toSvg() {
        return null;
    }

    @Override
    public void updatePath() {
        if (path == null) path = new Path();
        else path.rewind();

        // The first point starts the path with moveTo and every later point adds a lineTo. An
        // empty list leaves the rewound path with no segments.
        boolean first = true;
        for (PointF point : getPoints()) {
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }

        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDrawable()) return;

        // updatePath always assigns path, so the drawPath calls below get a non-null path.
        if (path == null) updatePath();

        Paint fillPaint = createFillPaint();
        if (fillPaint != null) canvas.drawPath(path, fillPaint);

        Paint paint = createStrokePaint();
        if (paint != null) canvas.drawPath(path, paint);
    }

    @Override
    public void move(float dx, float dy) {
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
        updatePath();
    }

    @Override
    public void scale(float factor) {
        // Points are scaled about (0,0): (10,20) with factor 2 becomes (20,40).
        super.scale(factor);
        for (PointF point : points) {
            point.x *= factor;
            point.y *= factor;
        }

        updatePath();
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.None;
    }
}
