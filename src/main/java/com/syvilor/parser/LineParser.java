/*
 * Copies the shared attributes and then both end points onto an SvgLine, each coordinate
 * defaulting to 0 when absent.
 */
package com.syvilor.parser;

import com.syvilor.element.SvgLine;

import org.xmlpull.v1.XmlPullParser;

public class LineParser extends BaseParser {

	public static void parseLine(XmlPullParser parser, SvgLine element) {
		CommonParser.parseCommon(parser, element);

		element.setX1(getFloatAttributeOrZero(parser, "x1"));
		element.setY1(getFloatAttributeOrZero(parser, "y1"));
		element.setX2(getFloatAttributeOrZero(parser, "x2"));
		element.setY2(getFloatAttributeOrZero(parser, "y2"));
	}
}
