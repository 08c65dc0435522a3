/*
 * Fills an SvgImage from its start tag: the shared attributes, the box, the link and the local
 * path. It then applies the transform attribute by shifting the position and setting a rotation
 * about the box centre. The transform steps run in string order, so an offset placed before a
 * rotate moves the centre that the rotation uses.
 */
package com.syvilor.parser;

import android.graphics.PointF;

import com.syvilor.element.SvgImage;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser extends BaseParser {

    public static void parseImage(XmlPullParser parser, SvgImage element) {
        CommonParser.parseCommon(parser, element);
        element.setX(getFloatAttributeOrZero(parser, "x"));
        element.setY(getFloatAttributeOrZero(parser, "y"));
        element.setWidth(getFloatAttributeOrZero(parser, "width"));
        element.setHeight(getFloatAttributeOrZero(parser, "height"));

        // xlink:href is used first, and href only when it is absent.
        element.setHref(getAttribute(parser, "xlink:href"));
        if (element.getHref()==null)element.setHref(getAttribute(parser, "href"));

        element.setLocalPath(getAttribute(parser, "localLink"));

        String transform = getAttribute(parser, "transform");
        if (transform!=null){
            // Spaces are removed and the text is split on ')': "transform(10,20)rotate(30)" gives
            // "transform(10,20" and "rotate(30".
            String[] segs=transform.replace(" ","").split("\\)");
            for(String seg : segs){
                if (seg.startsWith("transform(")){
                    String[] args=seg.replace("transform(", "").replace(")", "").split(",");
                    if (args.length==2){
                        // Offsets are parsed as integers, so "10.5" throws NumberFormatException
                        // out of this method; a single value moves only x.
                        element.setX(element.getX()+Integer.parseInt(args[0]));
                        element.setY(element.getY()+Integer.parseInt(args[1]));
                    }
                    else if (args.length==1){
                        element.setX(element.getX()+Integer.parseInt(args[0]));
                    }
                }
                else if (seg.startsWith("scaleTo(")){
                    // scale is not used
                }
                else if (seg.startsWith("rotate")){

                    String[] args=seg.replace("rotate(", "").replace(")", "").split(",");

                    // set the point to rotate at
                    PointF centerPT = new PointF(element.getX() + (element.getWidth()/2), element.getY() + (element.getHeight()/2));
                    // The centre is the middle of the box at this moment: x=10, y=0, width=100,
                    // height=50 give (60,25).
                    element.setCenter(centerPT);

                    // get the angle after the point is set
                    if (args.length>=1){
                        // The angle is truncated to whole degrees, so "30.7" gives 30.
                        element.setRotation((int)Float.parseFloat(args[0]));
                    }
                }
            }
        }
    }
}
