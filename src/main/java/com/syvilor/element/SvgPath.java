/*
 * Keeps an editable path as an ordered list of segment objects and turns it both into an Android
 * Path for drawing and into an SVG path tag for export. updatePath walks the list in order,
 * mapping each segment kind to the matching Path call; move and scale change segment coordinates
 * in place and then rerun it, while draw and render build the path on first use. toPathString
 * turns the same list into path data, preferring each segment's cached text and otherwise
 * formatting coordinates rounded to whole numbers. copyFrom, and clone through it, rebuild each
 * segment as a new object so copies can be edited independently.
 */
package com.syvilor.element;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.syvilor.element.PathSegment.SegmentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Svg path element.
 */
@SuppressLint("DefaultLocale")
public class SvgPath extends SvgElement {

    // Segment Commands List
    protected List<PathSegment> segments = new CopyOnWriteArrayList<PathSegment>();

    // Closing indicator
    private boolean closed = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copyFrom(this) follows the superclass copy so the clone ends up with its own new segment
        // objects.
        SvgElement obj = (SvgElement) super.clone();
        try  {
            if (obj != null) {
                try {
                    // Any exception from copyFrom is printed and the clone is still returned,
                    // possibly with only part of its state copied.
                    obj.copyFrom(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable error){
            throw error;
        }
        return obj;
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        // Throws ClassCastException when other is not an SvgPath; superclass state is copied
        // before the segments.
        SvgPath path = (SvgPath) other;

        ArrayList<PathSegment> segmentsCopied = new ArrayList<PathSegment>();
        for (PathSegment p : path.segments) {
            PathSegment clonedPathElement = null;
            // Each case rebuilds the segment from its values, so moving or scaling the copy leaves
            // the source untouched; the new segments carry no cached SVG text, so toPathString
            // formats them from their coordinates.
            switch (p.getSegmentType()) {
                case moveTo:
                    MoveSegment movePathSegment = (MoveSegment) p;
                    clonedPathElement = new MoveSegment(movePathSegment.getX(), movePathSegment.getY());
                    break;
                case lineTo:
                    LineSegment linePathSegment = (LineSegment) p;
                    clonedPathElement = new LineSegment(linePathSegment.getX(), linePathSegment.getY());
                    break;
                case curveToCubic:
                    CubicSegment cubicPathSegment = (CubicSegment) p;
                    clonedPathElement = new CubicSegment(cubicPathSegment.getX(),
                            cubicPathSegment.getY(),
                            cubicPathSegment.getX1(),
                            cubicPathSegment.getY1(),
                            cubicPathSegment.getX2(),
                            cubicPathSegment.getY2());
                    break;
                case curveToQuadratic:
                    QuadraticSegment quadraticPathSegment = (QuadraticSegment) p;
                    clonedPathElement = new QuadraticSegment(quadraticPathSegment.getX(),
                            quadraticPathSegment.getY(),
                            quadraticPathSegment.getX1(),
                            quadraticPathSegment.getY1());

                    break;
                case arcTo:
                    ArcSegment arcPathSegment = (ArcSegment) p;
                    clonedPathElement = new ArcSegment(arcPathSegment.getX(),
                            arcPathSegment.getY(),
                            arcPathSegment.getRadiusX(),
                            arcPathSegment.getRadiusY(),
                            arcPathSegment.getRotation(),
                            arcPathSegment.isLargeArc(),
                            arcPathSegment.isSweep());

                    break;
                case close:
                    CloseSegment closePathSegment = new CloseSegment();
                    clonedPathElement = closePathSegment;
                    break;
            }
            // Stays null only for a type that none of the cases handle, and such a segment is left
            // out of the copy.
            if (clonedPathElement!=null){
                segmentsCopied.add(clonedPathElement);
            }
        }
        // change after clone all
        segments = segmentsCopied;
        // The closed flag is copied with the list, so the copy closes its last contour exactly
        // when the source does.
        closed = path.closed;
    }

    /**
     * Walks the list by index and appends each segment's cached text when present, otherwise text
     * formatted from its coordinates; an empty list gives an empty string. Any drawing command at
     * index 0 is preceded by "M0,0 ", so a list holding only a line to (10, 20) gives "M0,0 L10,20
     * ". Each formatted command except Z ends in a space.
     */
    public static String toPathString(List<PathSegment> segments) {
        StringBuffer buffer = new StringBuffer();
        for( int i = 0; i< segments.size() ;i++) {
                PathSegment p = segments.get(i);
                String cachedSvg = p.getCachedSvg();
                SegmentType segmentType = p.getSegmentType();
                if (segmentType == SegmentType.moveTo) {
                    MoveSegment move = (MoveSegment) p;
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        // %.0f rounds half up, so a move to (2.5, 7.49) is written as "M3,7 ".
                        buffer.append(String.format(Locale.US, "M%.0f,%.0f ", move.getX(),
                                move.getY()));
                    }
                } else if (segmentType == SegmentType.lineTo) {
                    if (i == 0){
                        // The index-0 check makes path data that does not open with a move start
                        // from the origin.
                        buffer.append("M0,0 ");
                    }
                    LineSegment line = (LineSegment) p;
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        buffer.append(String.format(
                                Locale.US,
                                "L%.0f,%.0f ",
                                line.getX(),
                                line.getY()
                        ));
                    }
                } else if (segmentType == SegmentType.curveToCubic) {
                    if (i == 0){
                        buffer.append("M0,0 ");
                    }
                    CubicSegment cubicCurve = (CubicSegment) p;
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        buffer.append(String.format(
                                Locale.US,
                                "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                                cubicCurve.getX(),
                                cubicCurve.getY(),
                                cubicCurve.getX1(),
                                cubicCurve.getY1(),
                                cubicCurve.getX2(),
                                cubicCurve.getY2()
                        ));
                    }
                } else if (segmentType == SegmentType.curveToQuadratic) {
                    if (i == 0){
                        buffer.append("M0,0 ");
                    }
                    QuadraticSegment quadraticCurve = (QuadraticSegment) p;
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        // The quadratic is written as a quadratic command with its control point
                        // first and then its end point. Control (5, 5) and end (10, 0) give
                        // "Q5,5,10,0 ".
                        buffer.append(String.format(
                                Locale.US,
                                "Q%.0f,%.0f,%.0f,%.0f ",
                                quadraticCurve.getX1(),
                                quadraticCurve.getY1(),
                                quadraticCurve.getX(),
                                quadraticCurve.getY()
                        ));
                    }
                } else if (segmentType == SegmentType.arcTo) {
                    if (i == 0){
                        buffer.append("M0,0 ");
                    }
                    ArcSegment arc = (ArcSegment) p;
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        // Without cached text an arc is written as a line command to its end
                        // point; radii, rotation and flags are not written.
                        buffer.append(String.format(
                                Locale.US,
                                "L%.0f,%.0f ",
                                arc.getX(),
                                arc.getY()
                        ));
                    }
                } else if (segmentType == SegmentType.close){
                    if (i == 0){
                        // No space follows here, so a list holding only a close segment gives
                        // "M0,0Z".
                        buffer.append("M0,0");
                    }
                    if (cachedSvg != null) {
                        buffer.append(cachedSvg);
                    } else {
                        buffer.append("Z");
                    }
                }

        }

        return buffer.toString();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the Android path only after
     * updatePath runs.
     */
    public List<PathSegment> getSegments() {
        return segments;
    }

    /**
     * Stores the given list itself; updatePath must run afterwards for drawing to reflect it.
     */
    public void setSegments(List<PathSegment> segments) {
        this.segments = segments;
    }

    /**
     * Appends to the current list without rebuilding the path; call updatePath once the segments
     * are complete.
     */
    public void addSegment(PathSegment segment) {
        this.segments.add(segment);
    }

    public PathSegment getLastSegment() {
        // Returns null for an empty list instead of throwing.
        int segmentSize = segments.size();
        if (segmentSize>0){
            return segments.get(segmentSize-1);
        } else {
            return null;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    @Override
    public boolean containsPoint(final PointF hitTest) {
        // A null point never hits; otherwise the test is made against getBounds rather than the
        // segments, so any point inside the bounds counts as a hit whether or not a path has been
        // built.
        if (hitTest == null) {
            return false;
        }
        if (path == null) {
            return getBounds().contains(hitTest.x, hitTest.y);
        } else {
            return getBounds().contains(hitTest.x, hitTest.y);
        }
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPath;
    }

    @Override
    public String getStyleAttribute() {
        StringBuffer sb = new StringBuffer();
        // A null stroke or fill colour is written as none.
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
        // Opacity 127 is written as "0.498039" and width 2.7 as "2"; a width above 0 is written as
        // at least 1. The miter limit repeats the whole width, at least 1, colour alpha is dropped,
        // and any cap other than ROUND is written as butt.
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

        // The output has the form <path d="..." style="..." />, with the path data from
        // toPathString and the style from getStyleAttribute.
        sb.append("<path ");

        sb.append("d=\"");
        sb.append(toPathString(segments));
        sb.append("\" ");

        sb.append(getStyleAttribute());

        sb.append(" />");
        return sb.toString();
    }

    @Override
    public void updatePath() {
        // The existing Path object is rewound and refilled rather than replaced.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        List<PathSegment> segmentList = getSegments();
        // The special case applies only to a list of exactly a move followed by a line; a move to
        // (5, 5) and a line to (5, 5) draw a line to (6, 6) instead, and the loop below is
        // skipped.
        if (getSegments().size() == 2 ){
            PathSegment segment1 = segmentList.get(0);
            PathSegment segment2 = segmentList.get(1);
            if (segment1.getSegmentType() == SegmentType.moveTo
                    && segment2.getSegmentType() == SegmentType.lineTo){
                MoveSegment p1 = (MoveSegment) segment1;
                LineSegment p2 = (LineSegment) segment2;
                // a zero-length line gets a one-pixel offset so it stays visible
                if (p1.getX() == p2.getX() && p1.getY() == p2.getY()){
                    path.moveTo(p1.getX(), p1.getY());
                    path.lineTo(p2.getX() + 1, p2.getY() + 1);
                    setPath(path);
                    if (isClosed())
                        path.close();
                    return;
                }
            }
        }

        // Each segment maps to one Path call in list order: move to moveTo, line to lineTo, cubic
        // to cubicTo, quadratic to quadTo, arc to lineTo its end point, and close to close.
        for (PathSegment pe : segmentList) {
            SegmentType segmentType = pe.getSegmentType();
            if (segmentType == SegmentType.moveTo) {
                MoveSegment p = (MoveSegment) pe;
                path.moveTo(p.getX(), p.getY());
            } else if (segmentType == SegmentType.lineTo) {
                LineSegment p = (LineSegment) pe;
                path.lineTo(p.getX(), p.getY());
            } else if (segmentType == SegmentType.curveToCubic) {
                CubicSegment p = (CubicSegment) pe;
                // (x1, y1) and (x2, y2) are the first and second control points and (x, y) the end
                // point.
                path.cubicTo(p.getX1(), p.getY1(),
                        p.getX2(), p.getY2(),
                        p.getX(), p.getY());
            } else if (segmentType == SegmentType.curveToQuadratic) {
                QuadraticSegment p = (QuadraticSegment) pe;
                path.quadTo(p.getX1(), p.getY1(),
                        p.getX(), p.getY());
            } else if (segmentType == SegmentType.arcTo) {
                ArcSegment p = (ArcSegment) pe;
                path.lineTo(p.getX(), p.getY());
            } else if (segmentType == SegmentType.close) {
                path.close();
            }
        }
        // The closed flag closes the last contour after all segments, apart from any close
        // segments in the list.
        if (isClosed())
            path.close();

        setPath(path);
    }

    @Override
    public void draw(final Canvas canvas) {
        // The path is built lazily on the first draw.
        if (isDrawable()) {
            if (path == null) {
                updatePath();
            }

            if (path != null) {
                Paint paint;
                // Fill is drawn before stroke so the outline lies on top; a null paint from either
                // factory skips that pass.
                paint = createFillPaint();
                canvas.save();
                if (paint != null) {
                    canvas.drawPath(path, paint);
                }
                paint = createStrokePaint();
                if (paint != null) {
                    canvas.drawPath(path, paint);
                }
                canvas.restore();
            }
        }
    }

    @Override
    public void move(float tx, float ty) {
        // Every stored point, including curve control points, is shifted by (tx, ty); a close
        // segment has no coordinates and is skipped.
        List<PathSegment> segments = getSegments();
        for (PathSegment pe : segments) {

            switch (pe.getSegmentType()) {
                case moveTo:
                    MoveSegment moveSegment = (MoveSegment) pe;
                    moveSegment.setX(moveSegment.getX() + tx);
                    moveSegment.setY(moveSegment.getY() + ty);
                    break;
                case lineTo:
                    LineSegment lineSegment = (LineSegment) pe;
                    lineSegment.setX(lineSegment.getX() + tx);
                    lineSegment.setY(lineSegment.getY() + ty);
                    break;
                case curveToCubic:
                    CubicSegment p3 = (CubicSegment) pe;
                    p3.setX(p3.getX() + tx);
                    p3.setY(p3.getY() + ty);
                    p3.setX1(p3.getX1() + tx);
                    p3.setY1(p3.getY1() + ty);
                    p3.setX2(p3.getX2() + tx);
                    p3.setY2(p3.getY2() + ty);
                    break;
                case curveToQuadratic:
                    QuadraticSegment p2 = (QuadraticSegment) pe;
                    p2.setX(p2.getX() + tx);
                    p2.setY(p2.getY() + ty);
                    p2.setX1(p2.getX1() + tx);
                    p2.setY1(p2.getY1() + ty);
                    break;
                case arcTo:
                    ArcSegment arc = (ArcSegment) pe;
                    arc.setX(arc.getX() + tx);
                    arc.setY(arc.getY() + ty);
                    break;
            }
        }
        // The Android path is rebuilt so drawing matches the shifted segments.
        updatePath();
    }

    @Override
    public void scale(float ratio) {
        // Points scale about the origin after the superclass scale: ratio 0.5 turns a move to (10,
        // 4) into (5, 2) and halves both control points of a cubic.
        super.scale(ratio);

        List<PathSegment> segments = getSegments();
        for (PathSegment pe : segments) {
            switch (pe.getSegmentType()) {
                case moveTo:
                    MoveSegment moveSegment = (MoveSegment) pe;
                    moveSegment.setX(moveSegment.getX() * ratio);
                    moveSegment.setY(moveSegment.getY() * ratio);
                    break;
                case lineTo:
                    LineSegment lineSegment = (LineSegment) pe;
                    lineSegment.setX(lineSegment.getX() * ratio);
                    lineSegment.setY(lineSegment.getY() * ratio);
                    break;
                case curveToCubic:
                    CubicSegment p3 = (CubicSegment) pe;
                    p3.setX(p3.getX() * ratio);
                    p3.setY(p3.getY() * ratio);
                    p3.setX1(p3.getX1() * ratio);
                    p3.setY1(p3.getY1() * ratio);
                    p3.setX2(p3.getX2() * ratio);
                    p3.setY2(p3.getY2() * ratio);
                    break;
                case curveToQuadratic:
                    QuadraticSegment p2 = (QuadraticSegment) pe;
                    p2.setX(p2.getX() * ratio);
                    p2.setY(p2.getY() * ratio);
                    p2.setX1(p2.getX1() * ratio);
                    p2.setY1(p2.getY1() * ratio);
                    break;
                case arcTo:
                    ArcSegment arc = (ArcSegment) pe;
                    arc.setX(arc.getX() * ratio);
                    arc.setY(arc.getY() * ratio);
                    break;
            }
        }
        // Rebuilt so the drawn path follows the scaled coordinates.
        updatePath();
    }

    @Override
    public void render(Canvas canvas) {


        // With no handles, a translucent blue outline 10 units wider than the stroke is drawn
        // first and the normal drawing is painted over it; otherwise the superclass render is
        // used.
        if(getHandles() == null ||getHandles().size()== 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.getStrokeWidth() + 10);
            // setAlpha comes after setColor, since setColor replaces the alpha with that of the
            // opaque blue; 100 of 255 leaves the outline about 39% opaque.
            paint.setAlpha(100);
            // The path may not exist yet when render runs before any draw.
            if (path == null) {
                updatePath();
            }
            canvas.drawPath(path, paint);
            this.draw(canvas);

        } else {
            super.render(canvas);
        }
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.None;
    }

    public ArrowLineElement toArrowLine(){
        ArrowLineElement svgArrowLineElement;
        // Creates a new ArrowLineElement and fills it from this path through its copyFrom.
        svgArrowLineElement =  new ArrowLineElement();
        svgArrowLineElement.copyFrom(this);
        return svgArrowLineElement;
    }
}
