package com.syvilor.parser;

import com.syvilor.element.PolygonShape;

import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends BaseParser {

	/**
	 * Each point passed to the handler is appended in order; the other callbacks do nothing.
	 */
	public static void parsePolygon(XmlPullParser parser, PolygonShape element) {
		CommonParser.parseCommon(parser, element);

		String points = getAttribute(parser, "points");
		org.apache.a.b.j handler = new PolygonPointsHandler(element);
		org.apache.a.b.k pointsParser = new org.apache.a.b.k();
		pointsParser.a(handler);
		pointsParser.a(points);
	}

    /**
     * Only a(float, float) has an effect; it adds one polygon point.
     */
    private static class PolygonPointsHandler implements org.apache.a.b.j {
		private PolygonShape polygon;
		public PolygonPointsHandler(PolygonShape polygon)
		{
			this.polygon = polygon;
		}
		@Override
		public void a() throws org.apache.a.b.g {
			
		}

		@Override
		public void a(float x, float y) throws org.apache.a.b.g {
			polygon.addPoint(x, y);
		}

		@Override
		public void b() throws org.apache.a.b.g {
			
		}
	}
}
