/*
 * Holds one cubic Bézier segment as an end point (x, y) and two control points (x1, y1) and (x2,
 * y2). SvgPath.updatePath passes the two control points to Path.cubicTo in that order and then the
 * end point, and SvgPath.move and scale update all six values through the setters.
 */
package com.syvilor.element;

import java.io.Serializable;

public class CubicSegment implements PathSegment, Serializable {

    /**
     * Read by getCachedSvg; while it is null, SvgPath.toPathString writes the segment from its six
     * coordinates.
     */
    private String svgString = null;

    private float x;
    private float y;
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public CubicSegment(float x, float y, float x1, float y1, float x2, float y2) {
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public String getCachedSvg() {
        return svgString;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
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

    /**
     * @see PathSegment#getSegmentType()
     */
    public SegmentType getSegmentType() {
        return SegmentType.curveToCubic;
    }
}
