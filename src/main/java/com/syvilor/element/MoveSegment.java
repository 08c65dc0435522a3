/*
 * Holds the start point of a new contour and can cache its SVG move command, which
 * SvgPath.toPathString uses ahead of its own formatting.
 */
package com.syvilor.element;

import java.io.Serializable;

public class MoveSegment implements PathSegment, Serializable {

    private String svgString = null;

    private float x;
    private float y;

    public MoveSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String getCachedSvg() {
        return svgString;
    }

    /**
     * Casts each coordinate to int, so (10.9, 4.2) caches "M10,4 "; setX and setY do not refresh
     * it, so it must be rerun after the point changes.
     */
    public void updateSvgString() {
        StringBuffer sb = new StringBuffer(400);
        sb.append("M");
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

    /**
     * @see PathSegment#getSegmentType()
     */
    public SegmentType getSegmentType() {
        return SegmentType.moveTo;
    }
}
