/*
 * Builds an SvgPage tree from SVG text with a pull parser. Each recognised start tag creates an
 * element, lets the matching parser fill it from the tag's attributes, and attaches it to the page
 * or to the innermost open group. Group nesting uses a stack of enclosing groups, pushed on <g>
 * and popped on </g>, so each element gets the right parent. Each element is refreshed once it has
 * been parsed.
 */
package com.syvilor.parser;

import com.syvilor.element.AudioElement;
import com.syvilor.element.CircleElement;
import com.syvilor.element.PolygonShape;
import com.syvilor.element.PolylineShape;
import com.syvilor.element.RectShape2;
import com.syvilor.element.SvgEllipse;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgGroup;
import com.syvilor.element.SvgImage;
import com.syvilor.element.SvgLine;
import com.syvilor.element.SvgPage;
import com.syvilor.element.SvgPath;
import com.syvilor.element.TextElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends BaseParser {

	public static SvgPage parseString(String tmpSvgTag) throws XmlPullParserException, IOException
	{
		// The string is encoded as UTF-8 bytes, which matches the encoding parseStream gives the
		// parser.
		InputStream is = new ByteArrayInputStream(tmpSvgTag.getBytes("UTF8"));
		return parseStream(is);
	}

	
	/**
	 * Only start tags and group end tags are handled. Unknown tags are skipped, but tags nested inside them are still
	 * read.
	 */
	public static SvgPage parseStream(InputStream is) throws XmlPullParserException, IOException {
		SvgPage svgPage = new SvgPage();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // Passing an encoding makes the parser use utf-8 whatever the XML declaration says.
        parser.setInput(is, "utf-8");
        int eventType = parser.getEventType();
        // The innermost open group, or null while at page level.
        SvgGroup group = null;
        // Holds the enclosing group for each open <g>; a null entry means that group sits directly
        // on the page.
        ArrayList<SvgGroup> groupStack = new ArrayList<SvgGroup>();

        
        while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
                if ("svg".equals(tagName)) {
                	// width and height are required: a missing value makes getFloatAttribute
                	// throw, and text with units such as "100px" fails to parse, which ends the
                	// whole parse with that exception.
                	svgPage.setWidth(getFloatAttribute(parser, "width"));
                    svgPage.setHeight(getFloatAttribute(parser, "height"));
                } else if ("path".equals(tagName)) {
                    SvgPath path = new SvgPath();
                	PathParser.parsePath(parser, path);

                	// Each shape is attached the same way: to the page when no group is open,
                	// otherwise to the group's child list with a parent link.
                	if (group==null) {
						svgPage.addElement(path);
					}
					else {
						group.getChildren().add(path);
						path.setParent(group);
					}
                	
                	// A parent is already set when refresh runs, because attaching comes first.
                	path.refresh();
                } else if ("rect".equals(tagName)) {
                    RectShape2 rect = new RectShape2();
                    RectParser.parseRect(parser, rect);

                	if (group==null) {
						svgPage.addElement(rect);
					}
					else {
						group.getChildren().add(rect);
						rect.setParent(group);
					}
                    
                	rect.refresh();
                } else if ("circle".equals(tagName)) {
                    CircleElement circle = new CircleElement();
                    CircleParser.parseCircle(parser, circle);

                	if (group==null) {
						svgPage.addElement(circle);
					}
					else {
						group.getChildren().add(circle);
						circle.setParent(group);
					}
                	
                	circle.refresh();
                } else if ("ellipse".equals(tagName)) {
                    SvgEllipse ellipse = new SvgEllipse();
                    EllipseParser.parseEllipse(parser, ellipse);

                	if (group==null) {
						svgPage.addElement(ellipse);
					}
					else {
						group.getChildren().add(ellipse);
						ellipse.setParent(group);
					}
                	
                	ellipse.refresh();
                } else if ("line".equals(tagName)) {
                    SvgLine line = new SvgLine();
                    LineParser.parseLine(parser, line);

                	if (group==null) {
						svgPage.addElement(line);
					}
					else {
						group.getChildren().add(line);
						line.setParent(group);
					}
                	
                	line.refresh();
                } else if ("polyline".equals(tagName)) {
                    PolylineShape polyline = new PolylineShape();
                    PolylineParser.parsePolyline(parser, polyline);

                	if (group==null) {
						svgPage.addElement(polyline);
					}
					else {
						group.getChildren().add(polyline);
						polyline.setParent(group);
					}
                	
                	polyline.refresh();
                } else if ("polygon".equals(tagName)) {
                    PolygonShape polygon = new PolygonShape();
                    PolygonParser.parsePolygon(parser, polygon);

                	if (group==null) {
						svgPage.addElement(polygon);
					}
					else {
						group.getChildren().add(polygon);
						polygon.setParent(group);
					}
                	
                	polygon.refresh();
                } else if ("textArea".equals(tagName)) {
                    TextElement text = new TextElement();
                    // TextParser reads the body with nextText, which leaves the parser on the
                    // matching end tag; the loop's next() then continues after it.
                    TextParser.parseText(parser, text);

                	if (group==null) {
						svgPage.addElement(text);
					}
					else {
						group.getChildren().add(text);
						text.setParent(group);
					}
                	
                	text.refresh();
                } else if ("image".equals(tagName)) {
                    SvgImage image = new SvgImage();
                    ImageParser.parseImage(parser, image);

                	if (group==null) {
						svgPage.addElement(image);
					}
					else {
						group.getChildren().add(image);
						image.setParent(group);
					}
                	
                	image.refresh();
                } else if ("audio".equals(tagName)) {
                    AudioElement audio = new AudioElement();
                    AudioParser.parseAudio(parser, audio);
                    // Audio is refreshed before it is attached, so no parent is set yet when
                    // refresh runs.
                    audio.refresh();

                    if(group == null){
                        svgPage.addElement(audio);
                    }else{
                        group.getChildren().add(audio);
                        audio.setParent(group);
                    }
                } else if ("g".equals(tagName)) {
					SvgGroup groupNew;
					
					groupNew = new SvgGroup();
                    // The group's shared attributes and transform are parsed before it is
                    // attached.
                    TransformParser.parseTransform(parser, groupNew);

                	if (group==null) {
						svgPage.addElement(groupNew);
					}
					else {
						group.getChildren().add(groupNew);
						groupNew.setParent(group);
					}
					
                	// The new group becomes the target for every element that follows, until its end tag.
                	groupStack.add(group);
                	group=groupNew;
					// A fresh child list is created before any nested element is added through
					// group.getChildren().
					group.setChildren(new ArrayList<SvgElement>());
                	group.refresh();
                }
				break;
			case XmlPullParser.END_TAG:
				// Only </g> closes a group; an unmatched </g> with an empty stack is ignored, and
				// end tags of other elements need nothing.
				if ("g".equals(parser.getName()) && !groupStack.isEmpty()) {
					group = groupStack.remove(groupStack.size() - 1);
				}
				break;
			}
			// next() also visits text and other events, which the switch ignores.
			eventType = parser.next();
		}
		
		// A document with no recognised tags returns a page with no elements.
		return svgPage;
	}

}
