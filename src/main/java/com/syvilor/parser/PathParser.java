/*
 * Turns a path's d attribute into segments on an SvgPath by running Batik's path parser with a
 * handler that gets one callback per command. The handler tracks the current point and the start
 * of the current subpath. It converts relative commands to absolute coordinates against them and
 * adds one segment per moveto or drawing command. Smooth curves read the last segment already
 * added to reflect its control point, so segments must be appended in command order.
 */
package com.syvilor.parser;

import com.syvilor.element.ArcSegment;
import com.syvilor.element.CubicSegment;
import com.syvilor.element.LineSegment;
import com.syvilor.element.MoveSegment;
import com.syvilor.element.PathSegment;
import com.syvilor.element.QuadraticSegment;
import com.syvilor.element.SvgPath;

import org.xmlpull.v1.XmlPullParser;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;

public class PathParser extends BaseParser {

	public static void parsePath(XmlPullParser parser, SvgPath path) {
        CommonParser.parseCommon(parser, path);

		String data = getAttribute(parser, "d");
		PathDataHandler handler = new PathDataHandler(path);
		org.apache.batik.parser.PathParser pathParser = new org.apache.batik.parser.PathParser();
		pathParser.setPathHandler(handler);
		pathParser.parse(data);
	}

	/**
	 * Holds the pen position between callbacks; parsePath creates a new one for each path.
	 */
	private static class PathDataHandler implements PathHandler {
		private SvgPath path;
		/**
		 * The current point starts at (0,0), so a leading relative moveto is measured from the
		 * origin.
		 */
		private float currentX = 0;
		private float currentY = 0;
		/**
		 * The start of the current subpath is set by each moveto and restored by closePath.
		 */
		private float startX = 0;
		private float startY = 0;
		
		public PathDataHandler(SvgPath path)
		{
			this.path = path;
		}
		
		@Override
		public void startPath() throws ParseException {
			
		}

		@Override
		public void endPath() throws ParseException {
			
		}

		@Override
		public void movetoRel(float x, float y) throws ParseException {
			// From (20,20), m 10,5 moves to (30,25), which also becomes the subpath start.
			offsetCurrentPoint(x, y);
			startX = currentX;
			startY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void movetoAbs(float x, float y) throws ParseException {
			setCurrentPoint(x, y);
			startX = currentX;
			startY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void closePath() throws ParseException {
			// Closing sets a flag on the whole path and adds no segment; moving the pen back to
			// the subpath start keeps later relative commands measured from there.
			path.setClosed(true);
			setCurrentPoint(startX, startY);
			
		}

		@Override
		public void linetoRel(float x, float y) throws ParseException {
			offsetCurrentPoint(x, y);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void linetoAbs(float x, float y) throws ParseException {
			setCurrentPoint(x, y);
			// The given point is already the new current point, so it is passed as it is.
			path.addSegment(new LineSegment(x, y));
			
		}

		@Override
		public void linetoHorizontalRel(float x) throws ParseException {
			// h keeps y: from (10,10), h 5 ends at (15,10).
			offsetCurrentPoint(x, 0);
			path.addSegment(new LineSegment(currentX, currentY));
			
		}

		@Override
		public void linetoHorizontalAbs(float x) throws ParseException {
			setCurrentPoint(x, currentY);
			path.addSegment(new LineSegment(x, currentY));
		}

		@Override
		public void linetoVerticalRel(float y) throws ParseException {
			offsetCurrentPoint(0, y);
			path.addSegment(new LineSegment(currentX, currentY));
			
		}

		@Override
		public void linetoVerticalAbs(float y) throws ParseException {
			setCurrentPoint(currentX, y);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x,
				float y) throws ParseException {
			// Both control points are relative to the start point, so they are computed before the
			// offset moves it: from (10,10), c 0,5 5,5 5,0 gives controls (10,15) and (15,15) and
			// the end (15,10).
			float controlx1 = currentX + x1;
			float controly1 = currentY + y1;
			float controlx2 = currentX + x2;
			float controly2 = currentY + y2;
			offsetCurrentPoint(x, y);
			
			// Segment arguments are the end point first, then the control points.
			path.addSegment(new CubicSegment(currentX, currentY, controlx1, controly1, controlx2, controly2));
			
		}

		@Override
		public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x,
				float y) throws ParseException {
			setCurrentPoint(x, y);
			path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
			
		}

		@Override
		public void curvetoCubicSmoothRel(float x2, float y2, float x, float y)
				throws ParseException {
			// After a cubic, the first control point is that segment's getX2/getY2 point reflected
			// through the current point: current (10,10) and previous (6,8) give (14,12);
			// otherwise it equals the current point.
			PathSegment lastSegment = path.getLastSegment();
			float controlx1 = currentX;
			float controly1 = currentY;
			// Computed before the offset, while the current point is still the curve start.
			float controlx2 = currentX + x2;
			float controly2 = currentY + y2;
			
			if (lastSegment != null && lastSegment.getSegmentType() == PathSegment.SegmentType.curveToCubic)
			{
				CubicSegment seg = (CubicSegment) lastSegment;
				controlx1 = currentX * 2f - seg.getX2();
				controly1 = currentY * 2f - seg.getY2();
			}
			
			offsetCurrentPoint(x, y);
			
			path.addSegment(new CubicSegment(currentX, currentY, controlx1, controly1, controlx2, controly2));
		}

		@Override
		public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y)
				throws ParseException {
			PathSegment lastSegment = path.getLastSegment();
			float controlx1 = currentX;
			float controly1 = currentY;
			
			// This is the same reflection as the relative form; the second control point and the
			// end are taken as given.
			if (lastSegment != null && lastSegment.getSegmentType() == PathSegment.SegmentType.curveToCubic)
			{
				CubicSegment seg = (CubicSegment) lastSegment;
				controlx1 = currentX * 2f - seg.getX2();
				controly1 = currentY * 2f - seg.getY2();
			}
			
			setCurrentPoint(x, y);
			
			path.addSegment(new CubicSegment(currentX, currentY, controlx1, controly1, x2, y2));
		}

		@Override
		public void curvetoQuadraticRel(float x1, float y1, float x, float y)
				throws ParseException {
			// From (10,10), q 5,5 8,0 gives the control (15,15) and the end (18,10).
			float controlx = currentX + x1;
			float controly = currentY + y1;
			offsetCurrentPoint(x, y);
			
			path.addSegment(new QuadraticSegment(currentX, currentY, controlx, controly));
		}

		@Override
		public void curvetoQuadraticAbs(float x1, float y1, float x, float y)
				throws ParseException {
			setCurrentPoint(x, y);
			
			path.addSegment(new QuadraticSegment(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
			PathSegment lastSegment = path.getLastSegment();
			float controlx = currentX;
			float controly = currentY;
			
			// Reflection applies only after a quadratic, including an earlier smooth one stored as
			// QuadraticSegment: current (10,10) and previous control (8,6) give (12,14).
			if (lastSegment != null && lastSegment.getSegmentType() == PathSegment.SegmentType.curveToQuadratic)
			{
				QuadraticSegment seg = (QuadraticSegment) lastSegment;
				controlx = currentX * 2f - seg.getX1();
				controly = currentY * 2f - seg.getY1();
			}
			
			offsetCurrentPoint(x, y);
			
			path.addSegment(new QuadraticSegment(currentX, currentY, controlx, controly));
		}

		@Override
		public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
			PathSegment lastSegment = path.getLastSegment();
			float controlx = currentX;
			float controly = currentY;
			
			// The same reflection rule is taken before the current point is replaced.
			if (lastSegment != null && lastSegment.getSegmentType() == PathSegment.SegmentType.curveToQuadratic)
			{
				QuadraticSegment seg = (QuadraticSegment) lastSegment;
				controlx = currentX * 2f - seg.getX1();
				controly = currentY * 2f - seg.getY1();
			}
			
			setCurrentPoint(x, y);
			
			path.addSegment(new QuadraticSegment(currentX, currentY, controlx, controly));
		}

		@Override
		public void arcRel(float rx, float ry, float xAxisRotation,
				boolean largeArcFlag, boolean sweepFlag, float x, float y)
				throws ParseException {
			// Only the end point is converted; the radii, rotation and flags pass through
			// unchanged, and no arc centre is computed here.
			offsetCurrentPoint(x, y);
			
			path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}

		@Override
		public void arcAbs(float rx, float ry, float xAxisRotation,
				boolean largeArcFlag, boolean sweepFlag, float x, float y)
				throws ParseException {
			setCurrentPoint(x, y);
			
			path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}
		
		private void setCurrentPoint(float x, float y)
		{
			currentX = x;
			currentY = y;
		}
		
		/**
		 * Every relative command goes through this; absolute commands overwrite the point with
		 * setCurrentPoint.
		 */
		private void offsetCurrentPoint(float offsetX, float offsetY)
		{
			currentX += offsetX;
			currentY += offsetY;
		}
	}
}
