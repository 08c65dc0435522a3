/*
 * Reads a polyline's points attribute with Batik's PointsParser after applying the shared
 * attributes. Each coordinate pair the parser reports is appended to the PolylineShape in document
 * order, so "0,0 10,0 10,10" adds three points.
 */
package com.syvilor.parser;

import com.syvilor.element.PolylineShape;

import org.xmlpull.v1.XmlPullParser;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;

public class PolylineParser extends BaseParser {

	public static void parsePolyline(XmlPullParser parser, PolylineShape element) {
        CommonParser.parseCommon(parser, element);

		// The raw points string goes to Batik unchanged; the handler only reacts to each parsed
		// pair.
		String points = getAttribute(parser, "points");
		PointsHandler handler = new PolylinePointsHandler(element);
		PointsParser pointsParser = new PointsParser();
		pointsParser.setPointsHandler(handler);
		pointsParser.parse(points);
	}

    /**
     * Only point(float, float) has an effect; it adds one polyline point.
     */
    private static class PolylinePointsHandler implements PointsHandler {
		/**
		 * The shape that receives every point of this parse.
		 */
		private PolylineShape polyline;
		public PolylinePointsHandler(PolylineShape polyline)
		{
			this.polyline = polyline;
		}
		@Override
		public void startPoints() throws ParseException {
			
		}

		@Override
		public void point(float x, float y) throws ParseException {
			polyline.addPoint(x, y);
		}

		@Override
		public void endPoints() throws ParseException {
			
		}
	}

}
