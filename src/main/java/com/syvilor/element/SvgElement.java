/*
 * Base type for drawable SVG-style annotation shapes on an Android canvas. Each element holds a
 * style, color overrides, stroke settings and a lazily built Path, and its stroke-inflated bounds,
 * touch area and drawing all come from that path. Subclasses supply the geometry through
 * updatePath, draw, getHandles and dragHandle. render draws the shape and then its blue handles,
 * and selectHandle picks the handle that a later dragHandle moves. Elements can nest, so the cache
 * flag, model callback, unique id and child loading pass up or down the parent/child tree.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvgElement extends Annotation implements Serializable {

    public enum ElementType {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,
        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio
    }

    /**
     * Handle geometry in unscaled units, shared by every element. A handle is a ring of radius
     * handleRadius and stroke handleStrokeWidth around a dot of radius handleDotRadius, each
     * multiplied by scale when drawn.
     */
    private static int handleStrokeWidth = 2;
    protected static int handleRadius = 16;
    private static int handleDotRadius = 10;
    private String uniqueId; //uniqueId for each element
    private String svgId; // id attribute
    private Style style; // style attribute
    private RectF bounds; // bounding box of the object. Note that the bounds take into account stroke width.
    /**
     * When non-null, fillColor and strokeColor take priority over the matching style entry; null
     * means the style value is used instead.
     */
    private Integer fillColor; //override color in style
    private Integer strokeColor; //override color in style
    protected AnnotationRemote modelCallback;

    private float strokeWidth = 2f;
    /**
     * Alpha from 0 to 255, applied only to the stroke paint; subclasses write it to SVG as a 0 to
     * 1 fraction.
     */
    private Integer opacity = 255;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;

    /**
     * The last factor passed to scale, used to size handles and the touch margin. Each call
     * replaces it rather than multiplying it.
     */
    private float scale = 1f;
    /**
     * Built lazily by the subclass updatePath. A null path means it has not been built yet, and
     * getBounds and draw then build it.
     */
    protected Path path = null;

    private boolean elementLocked = false; //private attribute for locking the element

    /**
     * map of attributes
     */
    protected Map<String, String> attributes = null;
    private SvgGroup parent = null;

    /**
     * Read through getCacheEnabled, which also reports true when an ancestor has caching on.
     */
    private Boolean cacheEnabled = false;

    private List<SvgElement> children = null;
    /**
     * Refers to one PointF from a getHandles list. selectHandle chooses it and the subclass
     * dragHandle moves it in place.
     */
    protected PointF selectedHandle;
    private Paint handlePaint = new Paint();

    /**
     * Counts the children that reported completion.
     *
     * @see SvgElement#loadChildren(Callback)
     */
    private int completedCount = 0;

    protected Paint scratchPaint = new Paint();
    protected Paint highlightPaint;
    protected Paint dimPaint;
    protected int selectedIndex = -1;
    protected ResizeHandle effect;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes a field-for-field copy. copyFrom then gives the clone fresh children,
        // attributes and effect so it does not share them with the source.
        SvgElement element = (SvgElement) super.clone();
        if (element != null) {
            element.copyFrom(this);
        }
        return element;
    }

    public SvgElement cloneElement() {
        SvgElement clone = null;
        try {
            // Returns null when cloning is refused, so callers must handle a null result.
            clone = (SvgElement) clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return clone;
    }

    /**
     * Style, bounds and path are assigned by reference and so are shared with the source.
     * Children, attributes and the resize effect get their own copies. Scale, parent and the model
     * callback are not assigned here.
     */
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        this.svgId = another.svgId;
        this.uniqueId = another.uniqueId;
        this.style = another.style;
        this.bounds = another.bounds;
        this.strokeColor = another.strokeColor;
        this.opacity = another.opacity;
        this.strokeCap = another.strokeCap;
        this.strokeWidth = another.strokeWidth;
        this.fillColor = another.fillColor;
        this.path = another.path;
        this.elementLocked = another.elementLocked;

        if (another.children != null) {
            this.children = new ArrayList<>();
            for (SvgElement child : another.children) {
                SvgElement childClone = child.cloneElement();
                // Children are reparented through a cast to SvgGroup. A source with non-null
                // children must therefore be copied into an SvgGroup, or the cast throws
                // ClassCastException.
                childClone.setParent((SvgGroup) this);
                this.children.add(childClone);
            }
        }
        if (another.attributes != null) {
            this.attributes = new HashMap<>(another.attributes);
        } else {
            this.attributes = null;
        }

        this.cacheEnabled = another.cacheEnabled;

        // If the effect cannot be cloned, the error is only logged and this.effect keeps its
        // previous value.
        if (another.effect != null) {
            try {
                //need clone
                this.effect = (ResizeHandle) another.effect.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    public void setParent(SvgGroup group) {
        this.parent = group;
    }

    public SvgGroup getParent() {
        return parent;
    }

    /**
     * Recurses depth first, so every descendant ends up with the same flag.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (getChildren() != null) {
            for (SvgElement ele : children) {
                ele.setCacheEnabled(enabled);
            }
        }
    }

    public Boolean getCacheEnabled() {
        // Caching turned on anywhere up the parent chain forces true; otherwise the element's own
        // flag decides.
        if (getParent() != null && getParent().getCacheEnabled()) {
            return true || cacheEnabled;
        }
        return cacheEnabled;
    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public List<SvgElement> getChildren() {
        return children;
    }

    public void setAttributes(Map<String, String> attr) {
        attributes = attr;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getSvgId() {
        return svgId;
    }

    public void setSvgId(String id) {
        svgId = id;
    }

    public Style getStyle() {
        return style;
    }

    public Integer getFillColor() {
        // Example: with fillColor null and style "fill:#00ff00", the result is 0xff00ff00. When
        // both are null the result is null, and createFillPaint then returns null.
        return fillColor != null ? fillColor : style != null ? style.getColor("fill") : null;
    }

    public void setFillColor(Integer color) {
        fillColor = color;
    }

    public Integer getStrokeColor() {
        return strokeColor != null ? strokeColor : style != null ? style.getColor("stroke") : null;
    }

    public void setStrokeColor(Integer color) {
        strokeColor = color;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setStyle(String styleStr) {
        // Replaces the whole style. A null string gives an empty Style, not a null one.
        style = new Style(styleStr);
    }

    /**
     * Stores the path and syncs the cached bounds field from getBounds, so it includes the stroke
     * inflation. Passing null empties the cached bounds instead of dropping them.
     */
    public void setPath(Path path) {
        this.path = path;
        if (path != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            // The path was just assigned and is non-null, so getBounds does not call updatePath
            // again; subclass updatePath can call setPath without recursing.
            bounds.set(getBounds());
        } else if (bounds != null) {
            bounds.setEmpty();
        }
    }

    public ElementType getType() {
        return ElementType.svgPath;
    }

    public String getExtraAttributes() {
        return "";
    }

    public String getStyleAttribute() {
        return "";
    }

    public String toSvg() {
        return "";
    }

    /**
     * A parsed key/value view of an inline style such as "fill:#ff0000; stroke:rgb(0,0,255)". Each
     * entry may use ":" or "=" as its separator.
     */
    public static class Style implements Serializable {
        HashMap<String, String> styles = new HashMap<>();

        private Style(String style) {
            if (style != null) {
                String[] parts = style.split(";");
                for (String part : parts) {
                    String[] subparts = part.split(":");
                    // A piece must split into exactly two parts. "a=b" has no colon, so it falls
                    // through to the "=" split. "a:b:c" gives three parts under both splits and is
                    // dropped.
                    if (subparts.length == 2) {
                        styles.put(subparts[0].trim(), subparts[1].trim());
                    } else {
                        subparts = part.split("=");
                        if (subparts.length == 2) {
                            styles.put(subparts[0].trim(), subparts[1].trim());
                        }
                    }
                }
            }
        }

        public String getValue(String key) {
            return styles.get(key);
        }

        public Integer getColor(String key) {
            String value = styles.get(key);
            if (value != null) {
                // "#ff0000" parses to 0xff0000. Its top byte is zero, so toArgb makes it opaque as
                // 0xffff0000. Unparsable hex falls through to null.
                if (value.startsWith("#")) { //color value
                    try {
                        int color = Integer.parseInt(value.substring(1), 16);
                        return toArgb(color);
                    } catch (NumberFormatException e) {
                    }
                } else if (value.startsWith("rgb(")) { //rgb format  rgb(255,0,0)
                    // Strips the prefix, the closing bracket and whitespace, so "rgb( 255, 0, 0 )"
                    // becomes "255,0,0". The parts are parsed as decimal, packed as 0xRRGGBB and
                    // then made opaque.
                    value = value.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                    try {
                        String[] parts = value.split(",");
                        if (parts.length == 3) {
                            int r = Integer.parseInt(parts[0], 10);
                            int g = Integer.parseInt(parts[1], 10);
                            int b = Integer.parseInt(parts[2], 10);
                            int rgb = r << 16 | g << 8 | b;
                            return toArgb(rgb);
                        }
                    } catch (NumberFormatException e) {
                    }
                } else if (value.startsWith("rgba(")) { //rgba format  rgba(255,0,0,255)
                    // Here alpha is read as a 0 to 255 integer and packed into the top byte
                    // unchanged, without toArgb. "rgba(255,0,0,128)" gives 0x80ff0000, and an
                    // alpha of 0 stays fully transparent.
                    value = value.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                    try {
                        String[] parts = value.split(",");
                        if (parts.length == 4) {
                            int r = Integer.parseInt(parts[0], 10);
                            int g = Integer.parseInt(parts[1], 10);
                            int b = Integer.parseInt(parts[2], 10);
                            int a = Integer.parseInt(parts[3], 10);
                            int rgba = a << 24 | r << 16 | g << 8 | b;
                            return rgba;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
            return null;
        }

        private Integer toArgb(int rgb) {
            // Only a zero alpha byte is treated as missing; any other alpha is kept.
            int alpha = rgb & 0xff000000;
            return alpha == 0 ? rgb | 0xff000000 : rgb;
        }

        public static String toRgbString(Integer color) {
            // Null becomes black, and the alpha channel is never written.
            if (color == null) {
                return "rgb(0,0,0)";
            } else {
                int colorR = Color.red(color);
                int colorG = Color.green(color);
                int colorB = Color.blue(color);
                return String.format(Locale.US, "rgb(%d,%d,%d)", colorR, colorG, colorB);
            }
        }
    }

    /**
     * The fill paint keeps the color's own alpha and, unlike the stroke paint, does not apply
     * opacity. Returns null when no fill color resolves.
     */
    Paint createFillPaint() {
        Integer color = getFillColor();
        if (color != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            return paint;
        }
        return null;
    }

    Paint createStrokePaint() {
        Integer color = getStrokeColor();
        if (color != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            // Calling setAlpha after setColor replaces the color's alpha with opacity.
            paint.setAlpha(opacity);
            paint.setStrokeCap(strokeCap);
            return paint;
        }
        return null;
    }

    public void refresh() {
        updatePath();
    }

    public void updatePath() {

    }

    /**
     * Returns a new RectF each call: the path's exact bounds, grown on every side by strokeWidth
     * when a stroke color resolves. Example: a path spanning 10..50 with strokeWidth 2 gives
     * 8..52. If the path is still null after updatePath, the rect starts empty at the origin.
     */
    @Override
    public RectF getBounds() {
        if (path == null) {
            updatePath();
        }
        RectF bounds = new RectF();
        if (path != null) {
            path.computeBounds(bounds, true);
        }
        if (getStrokeColor() != null) {
            bounds.inset(-strokeWidth, -strokeWidth); // takes stroke width into account
        }
        return bounds;
    }

    public Rect getTouchBounds() {
        Rect touchPoint = new Rect();
        getBounds().roundOut(touchPoint);
        // The margin is one handle radius plus one unit, which is 17 at scale 1, so handles drawn
        // on the bounds edge remain inside the touch area.
        int handder = Math.round(handleRadius * scale) + 1;
        touchPoint.left -= handder;
        touchPoint.top -= handder;
        touchPoint.right += handder;
        touchPoint.bottom += handder;
        return touchPoint;
    }

    /**
     * Stores the scale factor and applies it to the stroke width.
     *
     * @param scale the scale factor
     */
    public void scale(float scale) {
        // strokeWidth is multiplied on every call, so calling scale(2) twice turns 2 into 8, while
        // the stored scale is just 2.
        this.scale = scale;
        this.strokeWidth *= scale;
    }

    public void onScale(float scaleFactor) {

    }

    public void rotate(int rotation) {

    }

    public void move(float dx, float dy) {
    }

    /**
     * The base version ignores isAspectRatio and moves freely.
     */
    public void moveLimited(float deltaX, float deltaY, boolean isAspectRatio) {
        move(deltaX, deltaY);
    }

    public boolean isDrawable() {
        // False when the element is hidden or locked; SvgEllipse.draw draws nothing in that case.
        return !isHidden() && !elementLocked;
    }

    public void draw(Canvas canvasW) {

    }

    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    /**
     * The hit test uses only the stroke-inflated bounds, without the handle margin that
     * getTouchBounds adds.
     */
    public boolean contains(float x, float y) {
        RectF bounds = getBounds();
        return bounds.contains(x, y);
    }

    public boolean selectHandle(PointF point) {
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF h : handles) {
                // The catch radius is twice handleRadius, 32 units, and is not multiplied by
                // scale. The first handle in list order that is within reach wins.
                if (distance(point, h) <= handleRadius * 2) {
                    selectedHandle = h;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles are drawn after the shape so they sit on top of it.
     */
    public void render(Canvas canvas) {
        draw(canvas);
        drawHandles(canvas);
    }

    public List<PointF> getHandles() {
        return null;
    }

    /**
     * For each handle, draws a blue ring, then a white disc just inside it, then a blue center
     * dot; at scale 1 the radii are 16, 14 and 10. The one handlePaint is reconfigured for every
     * circle.
     */
    protected void drawHandles(Canvas canvas) {
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF h : handles) {
                handlePaint.setAntiAlias(true);
                // outer stroke
                handlePaint.setAlpha(200);
                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(Color.BLUE);
                handlePaint.setStrokeWidth(handleStrokeWidth * scale);
                canvas.drawCircle(h.x, h.y, handleRadius * scale, handlePaint);

                // inner circle
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(h.x, h.y, (handleRadius - handleStrokeWidth) * scale, handlePaint);

                // center dot
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.BLUE);
                canvas.drawCircle(h.x, h.y, handleDotRadius * scale, handlePaint);
            }
        }
    }

    public void dragHandle(float x, float y) {
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + this.getType();
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Created on first use and then reused for the element's lifetime.
     */
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.CYAN);
        }
        return highlightPaint;
    }

    protected Paint getDimPaint() {
        if (dimPaint == null) {
            dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dimPaint.setStyle(Paint.Style.FILL);
            dimPaint.setColor(Color.GRAY);
            // Setting alpha 127 after setColor makes the gray about half transparent.
            dimPaint.setAlpha(127);
        }
        return dimPaint;
    }

    /**
     * Passes the callback down the tree, so every descendant reports to the same remote.
     */
    public void setModelCallback(AnnotationRemote modelCallback) {
        this.modelCallback = modelCallback;
        if (children != null) {
            for (SvgElement child : children) {
                child.setModelCallback(modelCallback);
            }
        }
    }

    /**
     * Completes once every direct child has completed its own loadChildren; a null or empty child
     * list completes at once. completedCount is shared by all child callbacks and reset to zero at
     * the start. A child that calls onError is only logged and not counted, so the callback is
     * then not invoked.
     */
    public void loadChildren(final Callback<Void> callback) {
        if (children != null && children.size() > 0) {
            completedCount = 0;
            for (final SvgElement child : children) {
                child.loadChildren(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onElementCompleted(response);
                    }

                    public void onElementCompleted(Void response) {
                        completedCount++;
                        // Example: with three children, each completing once, the callback fires
                        // on the third completion.
                        if (completedCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + errorMsg + "]");
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * A null id is replaced by the nearest ancestor's id, so children without ids answer with
     * their group's id. toString and equals use this resolved value.
     */
    public String getUniqueId() {
        if (uniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        }

        return uniqueId;
    }

    public abstract AnnotationTool getShapeType();

    public int getSignFieldType() {
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        // Two elements are equal only when both resolve to the same non-null unique id, whatever
        // their geometry or type.
        return o instanceof SvgElement && getUniqueId() != null && o != null && getUniqueId().equals(((SvgElement) o).getUniqueId());
    }

    public ResizeHandle getEffect() {
        return effect;
    }

    public void reset() {
    }

    public boolean isFilled() {
        return false;
    }

    protected boolean canEdit(String uniqueId) {
        boolean available = true;

        // stage 1: only the current assignee may edit elements assigned to someone; stage 3: nobody
        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            Contact currentSignee = AnnotationSettings.getInstance().getAssignee();
            Contact theElementSignee = AnnotationSettings.getInstance().getAssigneeFor(uniqueId);
            // In stage 1, an element with no assignee stays editable. An assigned element needs a
            // non-null current assignee equal to it.
            if (null != theElementSignee) {
                available = (null != currentSignee) && currentSignee.equals(theElementSignee);
            }
        } else if (AnnotationSettings.getInstance().getSignStage() == 3) {
            available = false;
        } else if (AnnotationSettings.getInstance().getSignStage() == 2
                && null != AnnotationSettings.getInstance().getAssigneeFor(uniqueId)
                && !AnnotationSettings.getInstance().getAssigneeFor(uniqueId).isMyself()) {
            // Stage 2 blocks only elements assigned to someone other than the current user. Any
            // stage other than 1, 2 and 3 leaves every element editable.
            available = false;
        }
        return available;
    }
}
