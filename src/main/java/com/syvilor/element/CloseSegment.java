/*
 * Closes the current contour; it has no coordinates and its SVG text is always "Z".
 */
package com.syvilor.element;

public class CloseSegment implements PathSegment {
    @Override
    public SegmentType getSegmentType() {
        return SegmentType.close;
    }

    @Override
    public String getCachedSvg() {
        return "Z";
    }
}
