/*
 * Reads a group's shared attributes and its transform attribute, keeping the scale and the
 * rotation with its centre; translations are skipped.
 */
package com.syvilor.parser;

import android.graphics.PointF;

import com.syvilor.element.SvgGroup;

import org.xmlpull.v1.XmlPullParser;

public class TransformParser extends BaseParser {

	public static void parseTransform(XmlPullParser parser, SvgGroup element) {
		CommonParser.parseCommon(parser, element);

		String transform = getAttribute(parser, "transform");
		if (transform!=null){
			// "scale(2) rotate(45,10,20)" yields "scale(2" and "rotate(45,10,20"; segments with
			// any other prefix are ignored.
			String[] segs=transform.replace(" ","").split("\\)");
			for(String seg : segs){
				if (seg.startsWith("transform(")){
					// translation is not applied to groups
				}
				else if (seg.startsWith("scale(")){
					String[] args=seg.replace("scale(", "").replace(")", "").split(",");
					if (args.length>=1){
						// Only the first value counts, so scale(2,3) sets 2.
						element.setScale(Float.parseFloat(args[0]));
					}
					else {
						element.setScale(0.0f);
					}
				}
				else if (seg.startsWith("rotate")){
					String[] args=seg.replace("rotate(", "").replace(")", "").split(",");
					if (args.length>=1){
						element.setRotation(Float.parseFloat(args[0]));
					}
					else {
						element.setRotation(0.0f);
					}

					// The centre needs both coordinates and is truncated, so rotate(45,10.8,20)
					// gives (10,20); otherwise it resets to (0,0).
					if (args.length>=3){
						PointF centerPT = new PointF((int)Float.parseFloat(args[1]), (int)Float.parseFloat(args[2]));
						element.setCenter(centerPT);
					}
					else {
						element.setCenter(new PointF(0,0));
					}

				}
			}
		}

	}
}
