/*
 * Represents a straight line between a start and an end point kept in four floats. updatePath
 * rebuilds the inherited Android path from those points; draw builds it on first use, while scale,
 * move and dragHandle change the points and rebuild it right away. toSvg exports a line tag with
 * coordinates rounded to whole numbers, followed by the same style attribute format that SvgPath
 * writes.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Svg line element.
 */
public class SvgLine extends SvgElement {

    /**
     * Start point; (x2, y2) is the end point. Both are kept in the same units that scale and move
     * change.
     */
    private float x1;

    private float y1;

    private float x2;

    private float y2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement other) {
        // Copy from super Implements
        super.copyFrom(other);
        // Throws ClassCastException when other is not an SvgLine; the superclass fields are copied
        // first, then the four coordinates.
        SvgLine po = (SvgLine) other;
        x1 = po.x1;
        x2 = po.x2;
        y1 = po.y1;
        y2 = po.y2;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgLine;
    }

    @Override
    public String getStyleAttribute() {
        // A null stroke or fill colour becomes none, and colours keep only their red, green and
        // blue parts.
        StringBuffer sb = new StringBuffer();
        String strokeColor = "none";
        Integer strokeColorInt = getStrokeColor();
        if (strokeColorInt != null) {
            int r = Color.red(strokeColorInt);
            int g = Color.green(strokeColorInt);
            int b = Color.blue(strokeColorInt);
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        String fillColor = "none";
        if (getFillColor()!= null){
            int r = Color.red(getFillColor());
            int g = Color.green(getFillColor());
            int b = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
        // Opacity 255 is written as "1.000000"; a stroke width of 0.5 becomes 1 while 0 stays 0,
        // and the miter limit is the whole width but at least 1.
        sb.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,
                strokeColor,
                ((getOpacity() * 1.0) / 255),
                getStrokeWidth() > 0 ? Math.max(1, (int) getStrokeWidth()) : 0,
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                "round",
                Math.max(1, (int) getStrokeWidth())));
        return sb.toString();
    }

    @Override
    public String toSvg() {
        StringBuffer sb = new StringBuffer();
        sb.append("<line ");
        // %.0f rounds half up, so a start point of (10.5, 3.2) is written as x1="11" y1="3".
        sb.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ",
                x1, y1));
        sb.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ",
                x2, y2));
        sb.append(getStyleAttribute());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public void updatePath() {
        // Rewinding reuses the existing Path object instead of allocating a new one on every
        // change.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is built lazily on the first draw; when createStrokePaint returns null nothing
        // is drawn.
        if (isDrawable()) {
            if (path == null) {
                updatePath();
            }
            Paint paint = createStrokePaint();
            if (paint != null)
                canvas.drawPath(path, paint);
        }
    }

    @Override
    public void scale(float ratio) {
        // Points scale about the origin: ratio 2 turns the line (3, 4) to (5, 6) into (6, 8) to
        // (10, 12).
        super.scale(ratio);
        this.x1 *= ratio;
        this.y1 *= ratio;
        this.x2 *= ratio;
        this.y2 *= ratio;
        updatePath();
    }

    @Override
    public void move(float tx, float ty) {
        // Both ends shift by the same amount, so the line keeps its length and direction.
        this.x1 += tx;
        this.y1 += ty;
        this.x2 += tx;
        this.y2 += ty;
        updatePath();
    }

    @Override
    public List<PointF> getHandles() {
        // Start handle first, end handle second; the points are new objects, so changing them does
        // not move the line.
        List<PointF> handles = new ArrayList<>();
        handles.add(new PointF(x1, y1));
        handles.add(new PointF(x2, y2));
        return handles;
    }

    @Override
    public void dragHandle(float x, float y) {

        Log.d("SvgLineElement", "currentHandle: " + selectedHandle);
        Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: toX = [" + x + "], toY = [" + y + "]");

        // The selected handle is matched to an end by exact float equality; when both ends
        // coincide the start point moves, and when neither matches only the path is rebuilt.
        if (selectedHandle.x == x1 && selectedHandle.y == y1) {
            x1 = x;
            y1 = y;
        } else if (selectedHandle.x == x2 && selectedHandle.y == y2) {
            x2 = x;
            y2 = y;
        }
        updatePath();
        // Moving selectedHandle with the drag keeps it equal to the end just changed, so the next
        // call matches the same end.
        selectedHandle.x = x;
        selectedHandle.y = y;
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() +" isHidden: " + isHidden() + " Line: [" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Line;
    }
}
