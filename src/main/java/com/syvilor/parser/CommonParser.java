/*
 * Applies the attributes every element shares: the id, the style string, stroke settings read back
 * from the element's Style, and a map of all other attributes. Element parsers call it before
 * their own setters. The style stage and the attribute-map stage each sit in their own try block,
 * so a failure in one does not stop the other.
 */
package com.syvilor.parser;

import android.graphics.Paint;

import com.belrazo.util.Log;
import com.syvilor.element.SvgElement;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CommonParser extends BaseParser {
	private final static String LOG_TAG = CommonParser.class.getSimpleName();

	public static void parseCommon(XmlPullParser parser, SvgElement element) {
		String id = getAttribute(parser, "id");
		String style = getAttribute(parser, "style");

		element.setSvgId(id);
		element.setStyle(style);

		// Style handling is skipped entirely when getStyle returns null.
		SvgElement.Style sheet = element.getStyle();

		if (sheet != null)
		{
            try {
                String value = sheet.getValue("stroke-opacity");

                // skip the unresolved placeholder value
                if (value != null && !value.equals("${stroke-opacity}"))
                {
                    // Alpha is scaled to 0..255 and truncated, so 0.5 gives 127.
                    float alpha = Float.parseFloat(value);
                    element.setOpacity((int)(255 * alpha));
                }

            value = sheet.getValue("stroke-width");
			if (value != null)
			{
				// Units are stripped case-insensitively and the result is truncated, so "2.7PX"
				// gives 2; a parse failure jumps to the catch and skips the stroke and linecap
				// steps.
				int width = (int)Float.parseFloat(value.toLowerCase().replaceAll("px", ""));
				element.setStrokeWidth(width);
			}
			else {
                element.setStrokeWidth(0.0f);
			}

			value = sheet.getValue("stroke");
			// stroke:none zeroes the width even when stroke-width set one, so this step must run
			// after the width step.
			if (value != null && value.toLowerCase().equals("none")) {
				element.setStrokeWidth(0.0f);
			}

            value = sheet.getValue("stroke-linecap");
            // Only round and butt are recognised; any other value leaves the cap as it was.
            if (value != null) {
                if (value.equalsIgnoreCase("round"))
                    element.setStrokeCap(Paint.Cap.ROUND);
                else if (value.equalsIgnoreCase("butt"))
                    element.setStrokeCap(Paint.Cap.BUTT);
            }
            }catch (Exception e){
                Log.e(LOG_TAG, "Error when parse svg", e);
            }
		}

        // parse attributes
        try {
            int count = parser.getAttributeCount();
            // Collects every attribute except id and style (matched case-insensitively) under the
            // name the parser reports; a repeated name keeps the last value.
            Map<String, String> attributes = new HashMap<String, String>();
            for(int idx=0;idx<count;idx++) {
                String key = parser.getAttributeName(idx);
                if (key != null && !key.equalsIgnoreCase("id") && !key.equalsIgnoreCase("style")) {
                    String value = parser.getAttributeValue(idx);
                    attributes.put(key, value);
                }
            }

            if (attributes != null)
                element.setAttributes(attributes);
            else
                element.setAttributes(null);
        }catch(Exception e){
            // ignored
        }
	}
}
