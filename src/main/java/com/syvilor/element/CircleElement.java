/*
 * Models a circle as a center and a radius, turns it into an Android Path with updatePath, and
 * draws that path with fill and stroke paints. move shifts the center and rebuilds the path, while
 * toSvg returns null, so this shape yields no SVG markup.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class CircleElement extends SvgElement {
    private float centerX;
    private float centerY;
    private float radius;

    public CircleElement() {
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        // The source must be a CircleElement; any other type throws ClassCastException after the
        // base fields have already been copied.
        CircleElement tmp = (CircleElement) another;
        this.centerX = tmp.centerX;
        this.centerY = tmp.centerY;
        this.radius = tmp.radius;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float cx) {
        centerX = cx;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float cy) {
        centerY = cy;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float r) {
        radius = r;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgCircle;
    }

    @Override
    public void updatePath() {
        if (path == null) {
            path = new Path();
        } else {
            // Reuses the existing Path object through rewind instead of allocating a new one.
            path.rewind();
        }
        path.addCircle(getCenterX(), getCenterY(), getRadius(), Path.Direction.CW);
        setPath(path);
    }

    @Override
    public String toSvg() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDrawable()) return;

        // The path is built lazily on first draw.
        if (path == null) updatePath();
        if (path != null) {
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                // Fill is painted before stroke, so the outline sits on top; either pass is
                // skipped when its paint is null.
                canvas.drawPath(path, fillPaint);
            }

            Paint strokePaint = createStrokePaint();
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }

    }

    @Override
    public void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        // The path is rebuilt at once so the next draw uses the new center.
        updatePath();
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.None;
    }
}
