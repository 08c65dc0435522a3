/*
 * Reads a polygon's points attribute with Batik's PointsParser after applying the shared
 * attributes. Each coordinate pair the parser reports is appended to the PolygonShape in document
 * order, so "0,0 10,0 10,10" adds three points.
 */
package com.syvilor.parser;

import com.syvilor.element.PolygonShape;

import org.xmlpull.v1.XmlPullParser;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;

public class PolygonParser extends BaseParser {

	public static void parsePolygon(XmlPullParser parser, PolygonShape element) {
		CommonParser.parseCommon(parser, element);

		// The raw points string goes to Batik unchanged; the handler only reacts to each parsed
		// pair.
		String points = getAttribute(parser, "points");
		PointsHandler handler = new PolygonPointsHandler(element);
		PointsParser pointsParser = new PointsParser();
		pointsParser.setPointsHandler(handler);
		pointsParser.parse(points);
	}

    /**
     * Only point(float, float) has an effect; it adds one polygon point.
     */
    private static class PolygonPointsHandler implements PointsHandler {
		/**
		 * The shape that receives every point of this parse.
		 */
		private PolygonShape polygon;
		public PolygonPointsHandler(PolygonShape polygon)
		{
			this.polygon = polygon;
		}
		@Override
		public void startPoints() throws ParseException {
			
		}

		@Override
		public void point(float x, float y) throws ParseException {
			polygon.addPoint(x, y);
		}

		@Override
		public void endPoints() throws ParseException {
			
		}
	}
}
