/*
 * Copies the shared attributes and then cx, cy, rx and ry onto an SvgEllipse, each defaulting to 0
 * when absent.
 */
package com.syvilor.parser;

import com.syvilor.element.SvgEllipse;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends BaseParser {

	public static void parseEllipse(XmlPullParser parser, SvgEllipse element) {
		CommonParser.parseCommon(parser, element);
		element.setCenterX(getFloatAttributeOrZero(parser, "cx"));
		element.setCenterY(getFloatAttributeOrZero(parser, "cy"));
		element.setRadiusX(getFloatAttributeOrZero(parser, "rx"));
		element.setRadiusY(getFloatAttributeOrZero(parser, "ry"));
	}
}
