/*
 * Names the six segment kinds; SvgPath switches on getSegmentType before casting to the matching
 * segment class.
 */
package com.syvilor.element;

public interface PathSegment {

    enum SegmentType {
        moveTo,
        lineTo,
        curveToCubic,
        curveToQuadratic,
        arcTo,
        close
    }

    SegmentType getSegmentType();

    String getCachedSvg();
}
