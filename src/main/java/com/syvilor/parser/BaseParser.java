/*
 * Static attribute readers shared by every element parser; each looks up the name on the parser's
 * current start tag with no namespace.
 */
package com.syvilor.parser;

import org.xmlpull.v1.XmlPullParser;

public class BaseParser {

	protected static String getAttribute(XmlPullParser parser, String attrName){
		return parser.getAttributeValue(null, attrName);
	}
	protected static float getFloatAttribute(XmlPullParser parser, String attrName){
		String value = getAttribute(parser, attrName);
		// A missing attribute makes Float.valueOf throw NullPointerException, and text such as
		// "10px" throws NumberFormatException.
		return Float.valueOf(value);
	}
	protected static float getFloatAttributeOrZero(XmlPullParser parser, String attrName){
		String value = getAttribute(parser, attrName);
		// Only absence maps to 0; text that is present but not numeric still throws
		// NumberFormatException.
		return value == null ? 0.0f : Float.valueOf(value);
	}
}
