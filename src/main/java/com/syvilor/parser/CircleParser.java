/*
 * Copies the shared attributes and then cx, cy and r onto a CircleElement, each defaulting to 0
 * when absent.
 */
package com.syvilor.parser;

import com.syvilor.element.CircleElement;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends BaseParser {

	public static void parseCircle(XmlPullParser parser, CircleElement element) {
		CommonParser.parseCommon(parser, element);

		element.setCenterX(getFloatAttributeOrZero(parser, "cx"));
		element.setCenterY(getFloatAttributeOrZero(parser, "cy"));
		element.setRadius(getFloatAttributeOrZero(parser, "r"));
	}
}
