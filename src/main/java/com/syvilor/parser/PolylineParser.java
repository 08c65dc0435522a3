package com.syvilor.parser;

import com.syvilor.element.PolylineShape;

import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends BaseParser {

	/**
	 * Each point passed to the handler is appended in order; the other callbacks do nothing.
	 */
	public static void parsePolyline(XmlPullParser parser, PolylineShape element) {
        CommonParser.parseCommon(parser, element);

		String points = getAttribute(parser, "points");
		org.apache.a.b.j handler = new PolylinePointsHandler(element);
		org.apache.a.b.k pointsParser = new org.apache.a.b.k();
		pointsParser.a(handler);
		pointsParser.a(points);
	}

    /**
     * Only a(float, float) has an effect; it adds one polyline point.
     */
    private static class PolylinePointsHandler implements org.apache.a.b.j {
		private PolylineShape polyline;
		public PolylinePointsHandler(PolylineShape polyline)
		{
			this.polyline = polyline;
		}
		@Override
		public void a() throws org.apache.a.b.g {
			
		}

		@Override
		public void a(float x, float y) throws org.apache.a.b.g {
			polyline.addPoint(x, y);
		}

		@Override
		public void b() throws org.apache.a.b.g {
			
		}
	}

}
