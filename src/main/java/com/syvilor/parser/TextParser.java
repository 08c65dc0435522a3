/*
 * Fills a TextElement from a textArea tag: the box, then font and colour settings from its Style,
 * then the text body. The body is read last because reading it moves the pull parser past the
 * element.
 */
package com.syvilor.parser;

import com.syvilor.element.SvgElement;
import com.syvilor.element.TextElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextParser extends BaseParser {

	public static void parseText(XmlPullParser parser, TextElement element) {
        CommonParser.parseCommon(parser, element);
		element.setX(getFloatAttributeOrZero(parser, "x"));
		element.setY(getFloatAttributeOrZero(parser, "y"));
		element.setWidth(getFloatAttributeOrZero(parser, "width"));
		element.setHeight(getFloatAttributeOrZero(parser, "height"));

		SvgElement.Style sheet = element.getStyle();
		// getValue can return null, as the checks in the font-size step show; a missing property
		// passes null to each of these setters.
		element.setFontName(sheet.getValue("font-family"));
		element.setFontWeight(sheet.getValue("font-weight"));
		element.setAlign(sheet.getValue("text-align"));
		element.setFontStyle(sheet.getValue("font-style"));

		if (sheet.getValue("font-size") != null) {
            String fontSize = sheet.getValue("font-size");
            // "14px" becomes 14; text that is still not an integer, such as "14.5" or "14pt",
            // falls back to 12. Without a font-size the size is left unchanged.
            if (fontSize.endsWith("px")){
                fontSize = fontSize.substring(0, fontSize.length() - 2);
            }

            try {
                element.setFontSize(Integer.parseInt(fontSize));
            } catch (NumberFormatException e) {
                element.setFontSize(12.0f);
            }
        }

        element.setFillColor(sheet.getColor("fill"));
        element.setStrokeColor(sheet.getColor("stroke"));

        String contents = null;
        try {
            // nextText needs the parser on this START_TAG and leaves it on the matching END_TAG;
            // on failure, contents stays null.
            contents = parser.nextText();
        } catch (XmlPullParserException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }

		element.setContents(contents);
	}
}
