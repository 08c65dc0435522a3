/*
 * Builds a bubble annotation from an image child, a text child and an audio child. Each setter
 * finds its child by exact class and reuses it, or creates it with the group's stroke and fill
 * before applying per-call values. toTagData reads the text and audio children back into a new
 * BubbleTagData. toSvg and getSignFieldType then branch on the isBubble and isFlip flags that data
 * carries after parseTagId runs on the group id. move and scale adjust the group center and then
 * pass the change to every child.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;

import java.util.ArrayList;
import java.util.HashMap;
import org.apache.commons.io.FilenameUtils;

public class BubbleGroup extends SvgGroup {

    private float weight = 50f;

    public BubbleGroup() {
    }

    /**
     * The match uses getClass equality, so a subclass instance is not found, and the first match
     * wins. A null child list is replaced with an empty one, so callers can add to getChildren()
     * after a null result.
     */
    public SvgElement findElement(Class st) {
        if (getChildren() != null) {
            for (SvgElement g : getChildren()) {
                if (g.getClass() == st) {
                    return g;
                }
            }
        } else {
            setChildren(new ArrayList<SvgElement>());
        }

        return null;
    }

    private void applyDefaults(SvgElement e) {
        e.setStrokeColor(getStrokeColor());
        e.setStrokeWidth(getStrokeWidth());
        e.setFillColor(getFillColor());
    }

    public void setImage(String path, PointF center, int width, int height) {
        SvgImage e = (SvgImage) findElement(SvgImage.class);
        if (e == null) {
            e = new SvgImage();
            applyDefaults(e);

            e.setParent(this);
            getChildren().add(e);

            e.setWidth(width);
            e.setHeight(height);

            // Uses integer division: width 101 gives a half-width of 50, so x is center.x minus
            // 50.
            e.setX((center.x - width / 2));
            e.setY((center.y - height / 2));

            // Holds the image's own center, relative to its top-left corner rather than to the
            // page.
            PointF c = new PointF(width / 2, height / 2);
            e.setCenter(c);
        }
        // Path and href are refreshed on every call, but size and position are set only when the
        // image is first created.
        e.setLocalPath(path);
        e.setHref(FilenameUtils.getName(path));
        e.updatePath();
    }

    public void setBubble(BubbleTagData tag, PointF center, int width, int height) {
        TextElement e = (TextElement) findElement(TextElement.class);
        if (e == null) {
            e = new TextElement();
            applyDefaults(e);

            e.setParent(this);
            getChildren().add(e);
        }
        // Unlike setImage, size and the styling below are reapplied on every call.
        e.setWidth(width);
        e.setHeight(height);

        e.setContents(tag.textString);
        // Measured only after the new contents are set, so h matches the current text.
        int h = e.measureHeight();


        // When tag.isBubble is set, the text sits 64 above center: h=40 and center.y=200 give y=116. When
        // only tag.isFlip is set, the position is left unchanged.
        if (tag.isBubble) {
            e.setX((center.x - width / 2));
            e.setY(center.y - h / 2 - 64);
        } else if (!tag.isBubble && !tag.isFlip) {
            e.setX((center.x - width / 2));
            e.setY(center.y - h / 2);
        }


        // Integer.MIN_VALUE is treated like null and clears the outline color.
        if (tag.outlineColor == null || tag.outlineColor == Integer.MIN_VALUE) {
            e.setStrokeColor(null);
        } else {
            e.setStrokeColor(tag.outlineColor);
        }
        e.setStrokeWidth(tag.outlineWidth);
        e.setFillColor(tag.fontColor);

        e.setFontWeight(tag.isFontBold ? "bold" : "normal");
        e.setFontStyle(tag.isFontItalic ? "italic" : "normal");
        e.setFontSize(tag.fontSize);
        e.setAlign(tag.textAlign);
        e.setFontName(tag.fontName == null ? "sans-serif" : tag.fontName);

        e.updatePath();
    }

    public void setAudio(String path) {
        AudioElement e = (AudioElement) findElement(AudioElement.class);
        // A null or empty path removes any existing audio child instead of setting one.
        if (TextUtils.isEmpty(path)) {
            if (e != null) {
                getChildren().remove(e);
            }
        } else {
            if (e == null) {
                e = new AudioElement();
                applyDefaults(e);
                e.setParent(this);
                getChildren().add(e);
            }
            e.setPath(path);
            e.setName(FilenameUtils.getName(path));
        }
    }

    @Override
    public void move(float dx, float dy) {
        // The group center is shifted here and each child moves itself; super.move is not called.
        center.x += dx;
        center.y += dy;

        for (SvgElement e : getChildren()) {
            e.move(dx, dy);
        }
    }

    /**
     * The group center is scaled here on top of super.scale, then each child is scaled.
     */
    @Override
    public void scale(float scale) {
        super.scale(scale);

        center.x *= scale;
        center.y *= scale;

        for (SvgElement e : getChildren()) {
            e.scale(scale);
        }
    }

    @Override
    public void render(Canvas canvas) {
        drawElements(canvas, true);
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.AudioBubble;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public BubbleTagData toTagData() {
        BubbleTagData bubbleData = new BubbleTagData(true);
        bubbleData.tagId = getSvgId();
        bubbleData.parseTagId();

        // Text fields are filled only when a text child exists; otherwise the data keeps its
        // constructor values.
        TextElement te = (TextElement) findElement(TextElement.class);
        if (te != null) {
            bubbleData.textString = te.getContents();
            bubbleData.fontColor = te.getFillColor();
            bubbleData.outlineColor = te.getStrokeColor();

            bubbleData.isFontBold = te.isBold();
            bubbleData.isFontItalic = te.isItalic();
            bubbleData.fontName = te.fontName;
            bubbleData.fontSize = te.getFontSize();

            // A null alignment reads back as "center".
            bubbleData.textAlign = te.align == null ? "center" : te.align;
            bubbleData.outlineWidth = te.getStrokeWidth();
        }
        AudioElement ae = (AudioElement) findElement(AudioElement.class);
        if (ae != null) {
            bubbleData.voicePath = ae.getPath();
        }
        return bubbleData;
    }

    @Override
    public String toSvg() {
        BubbleTagData bubbleData = toTagData();
        // A plain tag, neither flip nor bubble, gets a view attribute: id "t3" gives
        // view="t3.click". The map is created if needed, and the entry stays after this call.
        if (!bubbleData.isFlip && !bubbleData.isBubble) {
            if (attributes == null) attributes = new HashMap<>();
            attributes.put("view", getSvgId() + ".click");
        }
        return super.toSvg();
    }

    @Override
    public int getSignFieldType() {
        BubbleTagData bubbleData = toTagData();
        // isBubble is tested first, so a tag with both flags set returns 0.
        if (bubbleData.isBubble) {
            return 0;
        }
        if (bubbleData.isFlip) {
            return 40;
        }
        return 50;
    }
}
