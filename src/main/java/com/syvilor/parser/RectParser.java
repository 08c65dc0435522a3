/*
 * Reads the position, size and corner radii onto a RectShape2, then fills in a missing radius from
 * the other one.
 */
package com.syvilor.parser;

import com.syvilor.element.RectShape2;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends BaseParser {

	public static void parseRect(XmlPullParser parser, RectShape2 element) {
		CommonParser.parseCommon(parser, element);

		element.setX(getFloatAttributeOrZero(parser, "x"));
		element.setY(getFloatAttributeOrZero(parser, "y"));
		element.setWidth(getFloatAttributeOrZero(parser, "width"));
		element.setHeight(getFloatAttributeOrZero(parser, "height"));
		element.setRx(getFloatAttributeOrZero(parser, "rx"));
		element.setRy(getFloatAttributeOrZero(parser, "ry"));
		
		// rx=0 with ry=4 gives rx=4; only a positive partner is copied, so both zero stay zero and
		// a negative value is not copied.
		if (element.getRx() == 0 && element.getRy() > 0)
			element.setRx(element.getRy());
		if (element.getRy() == 0 && element.getRx() > 0)
			element.setRy(element.getRx());
	}
}
