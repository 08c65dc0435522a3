/*
 * Builds a filled arrow outline from startPoint to endPoint: a rounded tail, a shaft that widens
 * toward the tip, and a triangular head. updatePath sizes every part from the arrow length, places
 * side points with computeOffsets and interpolate, and passes the segments to the parent. move,
 * scale and dragHandle edit the two points and rebuild. updatePath, move and scale do nothing
 * while either point is null.
 */
package com.syvilor.element;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArrowLineElement extends SvgPath {
	public PointF startPoint;
	public PointF endPoint;

	/**
	 * Sets outpu and outpd half of swide to either side of P1, across the direction P1→CP: V2 is
	 * that direction turned a quarter turn, V3 is its reverse, and both are scaled by f/mod.
	 * Example: P1 (0,0), CP (10,0) and swide 4 give (0,2) and (0,-2). Points that nearly coincide
	 * put both outputs on P1 and return false.
	 */
	private boolean computeOffsets(PointF P1, PointF CP, float swide, PointF outpu, PointF outpd) {
		float f = (float) (swide / 2.0);
		PointF V1 = new PointF();
		PointF V2 = new PointF();
		PointF V3 = new PointF();
		V1.x = CP.x - P1.x;
		V1.y = CP.y - P1.y;
		V2.x = -V1.y;
		V2.y = V1.x;
		V3.x = -V2.x;
		V3.y = -V2.y;

		float mod = GeometryUtils.distance(P1, CP);
		if (mod <= 0.0001) {
			outpu.x = P1.x;
			outpu.y = P1.y;
			outpd.x = P1.x;
			outpd.y = P1.y;
			return false;
		}
		outpu.x = P1.x + f / mod * V2.x;
		outpu.y = P1.y + f / mod * V2.y;

		outpd.x = P1.x + f / mod * V3.x;
		outpd.y = P1.y + f / mod * V3.y;

		return true;
	}

	/**
	 * Pushes centerPoint away from p3 by half the p1–p2 span, using the y span for the x shift and
	 * the x span for the y shift. Example: start (0,0), end (10,0), p1 (0,1) and p2 (0,-1) give
	 * (-1,0), one tail radius behind the start.
	 */
	private PointF computeCornerPoint(PointF p1, PointF p2, PointF centerPoint, PointF p3) {
		PointF ret = new PointF();
		float fabs_x = Math.abs((float) ((p2.y - p1.y) / 2.0));
		float fabs_y = Math.abs((float) ((p2.x - p1.x) / 2.0));
		if (centerPoint.x - p3.x > 0) {
			ret.x = centerPoint.x + fabs_x;
		} else {
			ret.x = centerPoint.x - fabs_x;
		}

		if (centerPoint.y - p3.y > 0) {
			ret.y = centerPoint.y + fabs_y;
		} else {
			ret.y = centerPoint.y - fabs_y;
		}
		return ret;
	}

	/**
	 * Linear blend from p1 at t 0 to p2 at t 1; any t outside [0,1], NaN included, gives the
	 * midpoint.
	 */
	private PointF interpolate(PointF p1, PointF p2, float t) {
		PointF ret = new PointF();
		if (t >= 0 && t <= 1.0) {
			ret.x = (1.0f - t) * p1.x + t * p2.x;
			ret.y = (1.0f - t) * p1.y + t * p2.y;
		} else {
			ret = GeometryUtils.midpoint(p1, p2);
		}
		return ret;
	}

	@Override
	public void updatePath() {
		if (null == startPoint || null == endPoint)
			return;

		this.segments.clear();

		// Distances measured in shaft widths: ration_h runs back from the tip to the head base,
		// ration_a runs back to where the shaft ends, and ration_v is the full head width.
		float ration_h = 6.0f;
		float ration_v = 6.0f;
		float ration_a = 5.0f;

		PointF p1 = new PointF();
		PointF p2 = new PointF();
		PointF p3 = new PointF();
		PointF p4 = new PointF();
		PointF p5 = new PointF();
		PointF p6 = new PointF();
		PointF p7 = new PointF();
		PointF p8 = new PointF();
		PointF p9 = new PointF();
		PointF p10 = new PointF();
		PointF p11 = new PointF();

		float arrow_length = GeometryUtils.distance(startPoint, endPoint);
		// Widths are clamped: the shaft is length/15 in [2,10], the tail is length/30 in [2,6] and
		// the shaft end is length/8 in [2,25]. A length of 150 gives 10, 5 and 18.75.
		float width = arrow_length / 15;

		float val = 2.0f;
		if (width < val)
			width = val;
		else if (width > 10)
			width = 10;

		val = 2.0f;
		float startPointWidth = arrow_length / 30;
		if (startPointWidth < val)
			startPointWidth = val;
		else if (startPointWidth > 6)
			startPointWidth = 6;

		val = 2.0f;
		float endPointWidth = arrow_length / 8;
		if (endPointWidth < val)
			endPointWidth = val;
		else if (endPointWidth > 25)
			endPointWidth = 25;

		// Short arrows shrink all three ratios by one factor so the head base lands on the start.
		// Length 10 gives width 2 and factor 10/2/6 ≈ 0.83, so ration_h becomes 5. At length 0 the
		// factor is 0 and t1 is NaN, so interpolate takes the midpoint.
		if (ration_h * width > arrow_length) {
			float shrink_rate = arrow_length / width / ration_h;
			ration_h *= shrink_rate;
			ration_v *= shrink_rate;
			ration_a *= shrink_rate;
		}

		// start edge
		computeOffsets(startPoint, endPoint, startPointWidth, p1, p2);
		// end edge
		float t1 = ration_a * width / arrow_length;
		// p_a, ration_a widths back from the tip, carries the shaft end p6/p3; p_b, ration_h
		// widths back, carries the head wings p5/p4.
		PointF p_a = interpolate(endPoint, startPoint, t1);
		computeOffsets(p_a, endPoint, endPointWidth, p6, p3);
		// arrow head
		t1 = ration_h * width / arrow_length;
		PointF p_b = interpolate(endPoint, startPoint, t1);
		computeOffsets(p_b, endPoint, width * ration_v, p5, p4);
		
		PointF midPoint = computeCornerPoint(p1, p2, startPoint, endPoint);
		// p10 and p11 are p1 and p2 moved by the startPoint→midPoint vector, giving the back
		// corners of the tail.
		p10.x = midPoint.x - startPoint.x + p1.x;
		p10.y = midPoint.y - startPoint.y + p1.y;
		p11.x = midPoint.x - startPoint.x + p2.x;
		p11.y = midPoint.y - startPoint.y + p2.y;

		// Outline order: p1, round the tail via midPoint to p2, then p3, wing p4, the tip, wing
		// p5, p6 and back to p1. p1, p6 and p5 all came from outpu, so they share one side.
		MoveSegment moveTo = new MoveSegment(p1.x, p1.y);
		this.segments.add(moveTo);
		this.segments.add(new CubicSegment(midPoint.x, midPoint.y, p10.x, p10.y, (midPoint.x + p10.x) / 2, (midPoint.y + p10.y) / 2));
		this.segments.add(new CubicSegment(p2.x, p2.y, (midPoint.x + p11.x) / 2, (midPoint.y + p11.y) / 2, p11.x, p11.y));
		this.segments.add(new LineSegment(p3.x, p3.y));
		this.segments.add(new LineSegment(p4.x, p4.y));
		this.segments.add(new LineSegment(endPoint.x, endPoint.y));
		this.segments.add(new LineSegment(p5.x, p5.y));
		this.segments.add(new LineSegment(p6.x, p6.y));
		this.segments.add(new CloseSegment());
		
		setSegments(this.segments);
		
		super.updatePath();
	}

	/**
	 * From another arrow, both points are copied as new objects, and only when both are set. From
	 * any other SvgPath, moveTo gives startPoint. Each cubic averages startPoint with the cubic's
	 * first coordinate pair and resets the line count. The third line after that becomes endPoint
	 * if endPoint is still null; in updatePath's layout that line is the tip.
	 */
	@Override
	public void copyFrom(SvgElement another) {
		super.copyFrom(another);

		if ((another instanceof ArrowLineElement)) {
			if (((ArrowLineElement) another).startPoint != null && ((ArrowLineElement) another).endPoint != null) {
				startPoint = new PointF(((ArrowLineElement) another).startPoint.x,
						((ArrowLineElement) another).startPoint.y);
				endPoint = new PointF(((ArrowLineElement) another).endPoint.x, ((ArrowLineElement) another).endPoint.y);
			}
		} else if ((another instanceof SvgPath)) {
			SvgPath pathElement = (SvgPath) another;
			PointF secondPoint = null;
			PathSegment seg = null;
			LineSegment line = null;
			int count = 0;

			for (int i = 0; i < pathElement.getSegments().size(); i++) {
				seg = (PathSegment) pathElement.getSegments().get(i);
				PathSegment.SegmentType type = seg.getSegmentType();
				if (type == PathSegment.SegmentType.moveTo) {
					MoveSegment move = (MoveSegment) seg;
					startPoint = new PointF(move.getX(), move.getY());
				} else if (type == PathSegment.SegmentType.lineTo) {
					line = (LineSegment) seg;
					count++;
					if (count == 3 && endPoint == null)
						endPoint = new PointF(line.getX(), line.getY());
				} else if (type == PathSegment.SegmentType.curveToCubic) {
					CubicSegment cubicCurve = (CubicSegment) seg;
					secondPoint = new PointF(cubicCurve.getX1(), cubicCurve.getY1());
					startPoint.set((startPoint.x + secondPoint.x) / 2, (startPoint.y + secondPoint.y) / 2);
					count = 0;
				}
			}
		}
	}

	@Override
	public void move(float x, float y) {
		if (null == startPoint || null == endPoint)
			return;

		startPoint.x += x;
		startPoint.y += y;
		endPoint.x += x;
		endPoint.y += y;

		updatePath();
	}

	@Override
	public void scale(float s) {
		super.scale(s);
		if (null == startPoint || null == endPoint) {
			return;
		}

		startPoint.x *= s;
		startPoint.y *= s;
		endPoint.x *= s;
		endPoint.y *= s;
		updatePath();
	}

	@Override
	public int getSignFieldType() {
		return 10;
	}

	/**
	 * Returns the element's own point objects, not copies.
	 */
	@Override
	public List<PointF> getHandles() {
		List<PointF> handles = new ArrayList<PointF>(2);
		handles.add(startPoint);
		handles.add(endPoint);

		return handles;
	}

	@Override
	public void dragHandle(float toX, float toY) {
		// startPoint is tested first; a selectedHandle that matches neither point changes nothing.
		if (selectedHandle.equals(startPoint)) {
			startPoint.x = toX;
			startPoint.y = toY;
			updatePath();
		} else if (selectedHandle.equals(endPoint)) {
			endPoint.x = toX;
			endPoint.y = toY;
			updatePath();
		}
	}

	@Override
	public String getStyleAttribute() {
		// Colors are written as RGB without alpha, and opacity becomes getOpacity()/255. A
		// positive stroke width is truncated but kept at least 1 (0.5 writes 1), otherwise 0 is
		// written. The miter limit is at least 1.
		StringBuffer buffer = new StringBuffer();
		String strokeColor = "none";
		Integer color = getStrokeColor();
		if (null != color) {
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}

		String fillColor = "none";
		if (getFillColor() != null) {
			int red = Color.red(getFillColor());
			int green = Color.green(getFillColor());
			int blue = Color.blue(getFillColor());
			fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}

		buffer.append(String
				.format(Locale.US,
						"style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;"
								+ "stroke-miterlimit:%d;\"", fillColor, strokeColor, (getOpacity() * 1.0 / 255),
						getStrokeWidth() > 0 ? Math.max(1, (int) getStrokeWidth()) : 0, "butt", "miter", Math.max(1, (int) getStrokeWidth())));
		return buffer.toString();
	}

	@Override
	public AnnotationTool getShapeType() {
		return AnnotationTool.ArrowLine;
	}
}
