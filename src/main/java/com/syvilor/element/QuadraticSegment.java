/*
 * Holds one quadratic Bézier segment: the end point (x, y) and the single control point (x1, y1).
 * SvgPath.updatePath hands them to Path.quadTo control point first, and the segment can cache its
 * SVG text for SvgPath.toPathString.
 */
package com.syvilor.element;

import java.io.Serializable;

public class QuadraticSegment implements PathSegment, Serializable {
    private String svgString = null;

    private float x;
    private float y;

    private float x1;
    private float y1;

    public QuadraticSegment(float x, float y, float x1, float y1) {
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
    }

    @Override
    public String getCachedSvg() {
        return svgString;
    }

    /**
     * Writes the control point before the end point and truncates each value to int, so control
     * (5.9, 5.2) and end (10.4, 0) cache "Q5,5,10,0 "; changing a coordinate afterwards leaves the
     * cached text unchanged until this runs again.
     */
    public void updateSvgString() {
        StringBuffer sb = new StringBuffer(400);
        sb.append("Q");
        sb.append((int) getX1());
        sb.append(",");
        sb.append((int) getY1());
        sb.append(",");
        sb.append((int) getX());
        sb.append(",");
        sb.append((int) getY());
        sb.append(" ");
        svgString = sb.toString();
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

    /**
     * @see PathSegment#getSegmentType()
     */
    public SegmentType getSegmentType() {
        return SegmentType.curveToQuadratic;
    }
}
