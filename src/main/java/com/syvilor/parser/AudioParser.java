/*
 * Fills an AudioElement from its start tag: first the shared id, style and attributes, then the
 * level, the source name and the MIME type.
 */
package com.syvilor.parser;

import com.syvilor.element.AudioElement;

import org.xmlpull.v1.XmlPullParser;

public class AudioParser extends BaseParser {

    public static void parseAudio(XmlPullParser parser, AudioElement element) {
        CommonParser.parseCommon(parser, element);
        // A missing audio-level becomes 0.
        element.setLevel(getFloatAttributeOrZero(parser, "audio-level"));

        // xlink:href wins over href; with neither present, the name is left as it was.
        if (getAttribute(parser, "xlink:href") != null)
            element.setName(getAttribute(parser, "xlink:href"));
        else if (getAttribute(parser, "href") != null)
            element.setName(getAttribute(parser, "href"));

        element.setMimeType(getAttribute(parser, "type"));
    }
}
