/*
 * Stores the corners of a closed polygon and turns them into an Android Path for drawing. addPoint
 * only appends, so updatePath must be called afterwards. draw builds the path only when none
 * exists, while move and scale change the points in place and then rebuild it.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * SVGElement that stores the points of a closed polygon.
 */
public class PolygonShape extends SvgElement {
    /**
     * Corner points in drawing order. getPoints hands out this live list, so changes made through
     * it skip the path rebuild.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        PolygonShape tmp = (PolygonShape) another;
        // Each point is copied, because move and scale change PointF objects in place and would
        // otherwise also shift the source polygon.
        this.points = new ArrayList<PointF>(tmp.getPoints().size());
        for (PointF point : tmp.getPoints()) {
            points.add(new PointF(point.x, point.y));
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
        return ElementType.svgPolygon;
    }

    @Override
    public String toSvg() {
        return null;
    }

    @Override
    public void updatePath() {
        // rewind clears the old outline while keeping the same Path object that setPath receives.
        if (path == null) path = new Path();
        else path.rewind();

        boolean first = true;
        for (PointF point : getPoints()) {
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }

        // close adds the edge from the last corner back to the first, which is what sets this
        // shape apart from a polyline.
        path.close();

        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDrawable()) return;

        if (path == null) updatePath();

        if (path != null) {
            // Fill is drawn before the stroke so the outline stays on top.
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) canvas.drawPath(path, fillPaint);

            Paint paint = createStrokePaint();
            if (paint != null) canvas.drawPath(path, paint);
        }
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
        // Points are scaled about (0,0), so the shape also shifts unless it sits at the origin:
        // (10,20) with factor 2 becomes (20,40).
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
