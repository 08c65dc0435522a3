/*
 * Stores one arc segment of a path: the end point (x, y), two radii, an axis rotation and the
 * large-arc and sweep flags, all fixed at construction except the end point. SvgPath.copyFrom
 * reads all seven values to build a copy, while SvgPath.move and scale change only the end point
 * through setX and setY.
 */
package com.syvilor.element;

import java.io.Serializable;

public class ArcSegment implements PathSegment, Serializable {
    /**
     * Returned as is by getCachedSvg; while it is null, SvgPath.toPathString writes the segment
     * from its own values.
     */
    private String svgString = null;

    private float x;
    private float y;
    private float radiusX;
    private float radiusY;
    private float rotation;
    private boolean largeArcFlag;
    private boolean sweepFlag;

    public ArcSegment(float x, float y, float rx, float ry, float xAxisRotation,
                      boolean largeArcFlag, boolean sweepFlag) {
        this.x = x;
        this.y = y;
        this.radiusX = rx;
        this.radiusY = ry;
        this.rotation = xAxisRotation;
        this.largeArcFlag = largeArcFlag;
        this.sweepFlag = sweepFlag;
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

    public float getRadiusX() {
        return radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isLargeArc() {
        return largeArcFlag;
    }

    public boolean isSweep() {
        return sweepFlag;
    }

    @Override
    public SegmentType getSegmentType() {
        return SegmentType.arcTo;
    }
}
