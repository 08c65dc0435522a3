/*
 * Groups child SVG elements under one rotation, one uniform scale and one center. Moving the group
 * shifts each child. Drawing applies a canvas transform around the children's bounding-box center.
 * Serializing writes a <g> whose transform is built from that same center. getBounds and toSvg
 * both overwrite center from the children's bounds, so center holds whatever the most recent of
 * those calls computed. File paths for export are gathered from the children.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 
 * SVG element: <g>, a container of child elements.
 * 
 */
public class SvgGroup extends SvgElement {

    /**
     * Degrees, as passed to Canvas.rotate and to the SVG rotate() function.
     */
    private float rotation = 0.0f;
    protected PointF center = new PointF();
    /**
     * Applied equally on both axes; 1 leaves the children unscaled.
     */
    private float groupScale = 1;
    private View view = null;

    public SvgGroup() {

    }

    @Override
    public void copyFrom(SvgElement another) {
        // A null or non-group source leaves this element completely unchanged, including the
        // fields copied by super.copyFrom.
        if (another == null || !(another instanceof SvgGroup))
            return;

        super.copyFrom(another);
        rotation = ((SvgGroup) another).rotation;
        // The center is copied into a new point because getBounds writes center.x and center.y in
        // place and would otherwise change both groups.
        center = new PointF(((SvgGroup) another).center.x, ((SvgGroup) another).center.y);
        groupScale = ((SvgGroup) another).groupScale;
        view = ((SvgGroup) another).view;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgGroup;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * The point is stored as given, so a later getBounds call writes into the caller's object.
     */
    public void setCenter(PointF centerPt) {
        this.center = centerPt;
    }

    public PointF getCenter() {
        return this.center;
    }

    public void setScale(float scale) {
        this.groupScale = scale;
    }

    public float getScale() {
        return this.groupScale;
    }

    /**
     * Unions the bounds of every child except audio elements. An empty group gives the empty rect
     * (0,0,0,0), whose center is the origin.
     */
    public RectF getChildrenBounds() {
        RectF rect = new RectF();
        for (SvgElement element : this.getChildren()) {
            try {
                if (!(element instanceof AudioElement)) {
                    rect.union(element.getBounds());
                }
            } catch (Exception e) {
                // children whose bounds can't be computed are skipped
            }
        }
        return rect;
    }

    @Override
    public void move(float x, float y) {
        // A new point is built rather than editing in place, so a point handed to setCenter is
        // left untouched.
        center = new PointF(center.x + x, center.y + y);
        List<SvgElement> childen = getChildren();
        Iterator<SvgElement> lstIterator = childen.iterator();
        while (lstIterator.hasNext()) {
            SvgElement element = lstIterator.next();
            element.move(x, y);
        }
    }

    protected void applyTransform(Canvas canvas) {
        // Pivots on the children's center: a child point p lands at pivot + scale·rotate(p −
        // pivot). With pivot (100,100), scale 2 and rotation 0, the point (110,100) lands at
        // (120,100).
        RectF originalRect = getChildrenBounds();
        PointF rotatePt = new PointF(originalRect.centerX(), originalRect.centerY());
        canvas.translate(rotatePt.x, rotatePt.y);
        canvas.scale(groupScale, groupScale);
        canvas.rotate(rotation);
        canvas.translate(-rotatePt.x, -rotatePt.y);
    }

    @Override
    public boolean hasFilePaths() {
        // True only when some child reported a path together with at least one name; fresh lists
        // keep the query from affecting anything else.
        ArrayList<String> oNames = new ArrayList<String>();
        ArrayList<String> oPaths = new ArrayList<String>();
        loadPaths(oNames, oPaths);
        return oNames.size() > 0;
    }

    @Override
    public boolean loadPaths(ArrayList<String> oNames, ArrayList<String> oPaths) {
        // Each child fills its own lists, and these are merged only if the child produced paths,
        // so names from a child with no paths are dropped. The result is also true when oPaths
        // already held entries before the call.
        boolean found = false;
        if (oNames != null && oPaths != null) {
            List<SvgElement> childs = this.getChildren();
            if (null != childs && 0 != childs.size()) {
                Iterator<SvgElement> lstIterator = childs.iterator();
                while (lstIterator.hasNext()) {
                    SvgElement child = lstIterator.next();
                    ArrayList<String> names = new ArrayList<String>();
                    ArrayList<String> paths = new ArrayList<String>();
                    child.loadPaths(names, paths);
                    if (paths.size() > 0) {
                        oNames.addAll(names);
                        oPaths.addAll(paths);
                    }
                }
                if (oPaths.size() > 0) {
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public String getExtraAttributes() {
        if (null == this.attributes || 0 == this.attributes.size()) {
            return "";
        }

        // Removed from the map itself, not only from the output, because toSvg always writes its
        // own transform attribute.
        this.attributes.remove("transform");

        if (0 == this.attributes.size()) {
            return "";
        }

        Boolean bFirstOne = true;

        StringBuffer buffer = new StringBuffer();
        Iterator iter = this.attributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // Each value is XML-escaped; a value that is not a String fails the cast.
            String value = StringEscapeUtils.escapeXml10((String) val);

            if (bFirstOne) {
                bFirstOne = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }

        return buffer.toString();
    }

    @Override
    public String toSvg() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<g ");
        String otherAttributs = this.getExtraAttributes();
        if (otherAttributs.length() > 0) {
            buffer.append(otherAttributs);
        }
        RectF originalRect = getChildrenBounds();
        // Recomputed here so the transform matches the current bounds of the children, not a
        // stored center.
        this.setCenter(new PointF(originalRect.centerX(), originalRect.centerY()));

        // SVG applies the list right to left: scale, then a translate that keeps the center fixed,
        // then rotate about the center. With center (100,50) and scale 2, the translate is
        // (−100,−50), so (100,50) maps to (200,100) and back to (100,50). This matches the order
        // used in applyTransform.
        buffer.append(String.format(Locale.US, " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"", this.getRotation(), this.getCenter().x, this.getCenter().y, this
                .getCenter().x * (1.0 - this
                .getScale()), this.getCenter().y * (1.0 - this
                .getScale()), this.getScale()));

        if (this.getSvgId() != null && this.getSvgId().length() > 0) {
            buffer.append(" id=\"");
            buffer.append(this.getSvgId());
            buffer.append("\" ");
        }

        buffer.append(">");

        if (this.getChildren() != null && this.getChildren().size() > 0) {
            for (SvgElement element : this.getChildren()) {
                String svgTagChild = element.toSvg();
                // Children that serialize to null or to an empty string add nothing to the output.
                if (svgTagChild != null && svgTagChild.length() != 0)
                    buffer.append(svgTagChild);
            }
        }

        buffer.append(" </g>");
        return buffer.toString();
    }

    @Override
    public void draw(Canvas canvas) {
        drawElements(canvas, false);
    }

    protected void drawElements(Canvas canvas, boolean drawSelect) {
        if (isDrawable()) {
            // The save and restore pair keeps the group transform from leaking into later drawing
            // on the same canvas.
            canvas.save();
            applyTransform(canvas);

            for (SvgElement child : this.getChildren()) {
                boolean savedHiddenFlag = child.isHidden();
                // Each child is unhidden for the duration of its own draw, so hidden children
                // still appear inside the group. Its flag is then put back.
                child.setHidden(false);

                // With drawSelect, children reporting the Image shape type are cast to SvgImage
                // and drawn with their dim paint, including the selection fill.
                if (child.getShapeType() == AnnotationTool.Image && drawSelect) {
                    ((SvgImage) child).drawWithPaint(canvas, child.getDimPaint());
                } else {
                    child.draw(canvas);
                }

                child.setHidden(savedHiddenFlag);
            }

            canvas.restore();
        }
    }

    @Override
    public RectF getBounds() {
        // Only the rotated and scaled extent is kept, recentered on the children's center;
        // translation does not change the size. For children 100×50 centered at (50,25), rotation
        // 90 and scale 2, the extent is 100×200, giving (0,−75,100,125).
        RectF rect = getChildrenBounds();
        RectF dst = new RectF();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        center.x = rect.centerX();
        center.y = rect.centerY();
        matrix.postTranslate(center.x, center.y);
        matrix.postScale(groupScale, groupScale);
        matrix.mapRect(dst, rect);

        float width = dst.width();
        float height = dst.height();
        dst = new RectF(center.x - width / 2, center.y - height / 2,
                center.x + width / 2, center.y + height / 2);

        return dst;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.None;
    }

    public BubbleGroup toAudioBubble() {
        // The result is filled by BubbleGroup's copyFrom from this group.
        BubbleGroup svgAudioBubbleElement = new BubbleGroup();
        svgAudioBubbleElement.copyFrom(this);
        return svgAudioBubbleElement;
	}
}
