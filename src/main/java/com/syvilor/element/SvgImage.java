/*
 * Models an image placed by x, y, width and height, with an integer rotation about its center. Its
 * file is resolved to a local path, either from a model or by a fetch in loadChildren, and decoded
 * into a bitmap for drawing. move, scale, onScale and rotate each recompute center and then call
 * updatePath, which rebuilds the hit path and snapshots the original* fields. Every one of those
 * except rotate also pushes the box into effect, the ResizeHandle attached by reset. Drawing
 * translates the canvas to the center, rotates it, and draws the bitmap into a center-relative
 * rect. The decoded bitmap is kept while caching is enabled and recycled otherwise. Conversion
 * methods build signature, stamp, initials and checkbox variants through copyFrom.
 */
package com.syvilor.element;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
* 
* SVG element: <image>
* 
*/
public class SvgImage extends SvgElement {

    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * Degrees, used by Canvas.rotate when drawing and by the SVG rotate() in toSvg.
     */
    private int rotationAngle;
    /**
     * Written as xlink:href, and used as the key when asking a model for the local file path.
     */
    private String href;
    /**
     * Device file that is decoded for drawing. It is replaced during drawing when missing, and by
     * loadChildren after a fetch.
     */
    private String localPath;
    /**
     * Kept at the middle of the x/y/width/height box by updateCenter; drawing uses it as the
     * origin.
     */
    private PointF center = new PointF();
    /**
     * Reused across draws only while caching is enabled; disabling caching recycles it and clears
     * the field.
     */
    private Bitmap bitmapCache = null;

    /**
     * When set, updatePath fits the bitmap's aspect ratio inside the box, and drawing uses the
     * original* rect instead of the box.
     */
    protected boolean scaleToBitmap = false;
    /**
     * The original* fields are a snapshot written by each updatePath, read by drawImage and
     * restoreOriginalBounds.
     */
    protected float originalX;
    protected float originalY;
    protected float originalWidth;
    protected float originalHeight;
    /**
     * Built lazily by createStrokePaint and reused; its width and color are reset on every call.
     */
    protected Paint selectPaint;
    protected boolean drawSelectionBorder = false;
    private Paint paint = new Paint();

    public SvgImage() {
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The argument must be an SvgImage or the cast throws. center is copied into a new point, so
     * updateCenter on one element does not change the other. The bitmap cache, original* fields and
     * effect are not copied.
     */
    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        SvgImage tmp = (SvgImage) another;
        x = tmp.x;
        y = tmp.y;
        width = tmp.width;
        height = tmp.height;
        rotationAngle = tmp.rotationAngle;
        center = new PointF(tmp.center.x, tmp.center.y);
        href = tmp.href;
        localPath = tmp.localPath;
        scaleToBitmap = tmp.scaleToBitmap;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgImage;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getRotation() {
        return rotationAngle;
    }

    public void setRotation(int rotation) {
        this.rotationAngle = rotation;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF centerPt) {
        this.center = centerPt;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localLink) {
        localPath = localLink;
    }

    @Override
    public boolean hasFilePaths() {
        // Reports true regardless of whether href or localPath is set or the file exists.
        return true;
    }

    @Override
    public boolean loadPaths(ArrayList<String> oNames, ArrayList<String> oPaths) {
        boolean result = false;
        // Both href and localPath must be set. The result is true even when the file is missing
        // and nothing was added.
        if (oNames != null && oPaths != null && localPath != null && href != null) {
            File file = new File(localPath);
            if (file.exists()) {
                oNames.add(href);
                oPaths.add(localPath);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void move(float dx, float dy) {
        x += dx;
        y += dy;
        updateCenter();
        updatePath();
        updateSignElement();
    }

    @Override
    public String getExtraAttributes() {
        if (null == this.attributes || 0 == this.attributes.size()) {
            return "";
        }

        // These are deleted from the map permanently, since toSvg writes each of them itself and
        // they would otherwise appear twice.
        this.attributes.remove("x");
        this.attributes.remove("y");
        this.attributes.remove("width");
        this.attributes.remove("height");
        this.attributes.remove("preserveAspectRatio");
        this.attributes.remove("transform");
        this.attributes.remove("xlink:href");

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
        // Every coordinate is truncated by an int cast, so x = 10.7 is written as 10. The rotation
        // pivots on the stored center, and the trailing space separates the attributes that
        // follow.
        buffer.append(String
                .format(Locale.US,
                        "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ",
                        (int) x, (int) y, (int) width, (int) height, rotationAngle, (int) center.x,
                        (int) center.y));
        buffer.append(this.getStyleAttribute());
        buffer.append("xlink:href=\"");
        buffer.append(this.href == null ? "" : this.href);
        buffer.append("\"");
        String otherAttributes = this.getExtraAttributes();
        if (otherAttributes.length() > 0) {
            buffer.append(" ");
            buffer.append(otherAttributes);
        }
        buffer.append("/>");
        return buffer.toString();
    }

    @Override
    public void updatePath() {
        // An existing path is rewound and reused rather than reallocated.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // Builds the axis-aligned box of the rotated image, centered on the unrotated center. A
        // 100×50 box at (0,0) rotated 90° becomes 50×100 around (50,25), which is (25,−25,75,75).
        // The locals width and height shadow the fields from here on.
        RectF rect = new RectF(x, y, x + width, y + height);
        PointF center = new PointF(rect.centerX(), rect.centerY());
        Matrix matrix = new Matrix();

        matrix.postRotate(getRotation());

        matrix.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        rect.left = center.x - width / 2;
        rect.right = rect.left + width;
        rect.top = center.y - height / 2;
        rect.bottom = rect.top + height;
        path.addRect(rect, Path.Direction.CCW);

        // remember the current bounds so they can be restored later
        originalX = x;
        originalY = y;
        // this.width and this.height are the unrotated fields, not the rotated locals above.
        originalWidth = this.width;
        originalHeight = this.height;
        Bitmap bitmap = null;
        if (bitmapCache != null && !bitmapCache.isRecycled())
            bitmap = bitmapCache;
        else
            bitmap = BitmapFactory.decodeFile(localPath);

        if (bitmap != null && scaleToBitmap) {
            // The smaller of the two ratios fits the bitmap inside the box anchored at x, y. The
            // ratio uses the rotated locals, which equal the fields only at 0° or 180°. For a
            // 200×100 box and a 400×100 bitmap the ratios are 0.5 and 1, giving a 200×50 image.
            float ratio = width / bitmap.getWidth();
            float hRatio = height / bitmap.getHeight();
            ratio = ratio > hRatio ? hRatio : ratio;
            originalWidth = bitmap.getWidth() * ratio;
            originalHeight = bitmap.getHeight() * ratio;
            originalX = x;
            originalY = y;
        }

        setPath(path);

    }

    @SuppressLint("NewApi")
    public boolean fileExists(String filePath) {
        // Null or empty paths count as missing.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);

        return f.exists();
    }

    @Override
    public void draw(Canvas canvas) {
        drawImage(canvas, false, null);
    }

    private void drawImage(Canvas canvas, boolean withSelectBox, Paint selectPaint) {
        if (canvas == null)
            return;
        // When the path is unset or the file is gone, the model, or else the parent's model,
        // resolves href to a path again.
        if (localPath == null || !fileExists(localPath)) {
            if (this.getModel() != null)
                localPath = this.getModel().getLocalPath(href);
            else if (this.getParent() != null && this.getParent().getModel() != null) {
                localPath = this.getParent().getModel().getLocalPath(href);
            }
        }
        if (fileExists(localPath) || fileExists(localPath)) {
            canvas.save();
            if (localPath != null) {
                Bitmap bitmap = null;
                if (bitmapCache != null && !bitmapCache.isRecycled())
                    bitmap = bitmapCache;
                else
                    bitmap = BitmapFactory.decodeFile(localPath);
                if (bitmap != null) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rect dst = null;
                    if (scaleToBitmap) {
                        // The rect is relative to the center because the canvas is translated
                        // there next. For x 10, y 20 and a 100×50 box, the center is (60,45) and
                        // dst is (−50,−25,50,25).
                        dst = new Rect((int) (originalX - getCenter().x),
                                (int) (originalY - getCenter().y),
                                ((int) originalWidth)
                                        + ((int) (originalX - getCenter().x)),
                                ((int) originalHeight)
                                        + ((int) (originalY - getCenter().y)));

                    } else {
                        dst = new Rect((int) (x - getCenter().x),
                                (int) (y - getCenter().y), ((int) getWidth())
                                        + ((int) (x - getCenter().x)),
                                ((int) getHeight())
                                        + ((int) (y - getCenter().y)));
                    }
                    // Translating before rotating makes the rotation pivot on the image center.
                    canvas.translate(getCenter().x, getCenter().y);
                    canvas.rotate(getRotation());
                    // The selection fill extends 5 px past the image. The border is drawn only
                    // when drawSelectionBorder is set and a stroke paint exists.
                    if (withSelectBox) {
                        canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5,
                                selectPaint);
                        if (this.createStrokePaint() != null && drawSelectionBorder) {
                            canvas.drawRoundRect(new RectF(dst), 3, 3, createStrokePaint());
                        }
                    }
                    canvas.drawBitmap(bitmap, src, dst, paint);
                    // With caching on, a newly decoded bitmap becomes the cache. Otherwise any
                    // bitmap that is not the cache is recycled after drawing, so every uncached
                    // draw decodes the file again.
                    if (getCacheEnabled() && bitmapCache != bitmap) {
                        bitmapCache = bitmap;// cache the bitmap
                    } else {
                        if (bitmapCache != bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void setCacheEnabled(boolean cacheFlag) {
        super.setCacheEnabled(cacheFlag);
        // Turning caching off frees the cached bitmap at once; later draws decode fresh.
        if (!cacheFlag && bitmapCache != null) {
            bitmapCache.recycle();
            bitmapCache = null;
        }
    }

    @Override
    public void scale(float factor) {
        // Scales about the origin, so position moves too: x 10, width 20 and factor 2 give x 20,
        // width 40.
        x *= factor;
        y *= factor;
        width *= factor;
        height *= factor;
        updateCenter();
        updatePath();
        if (effect != null) {
            effect.scale(factor);
        }
        updateSignElement();
    }

    @Override
    public void onScale(float factor) {
        // Scales about the box center: x 10, width 20 and factor 2 give x 0, width 40, and the
        // center stays at 20.
        x -= ((factor - 1) * width / 2);
        y -= ((factor - 1) * height / 2);
        width *= factor;
        height *= factor;
        updateCenter();
        updatePath();
        if (effect != null) {
            effect.scale(factor);
        }
        updateSignElement();
    }

    @Override
    public void rotate(int rotation) {
        // The argument is subtracted, so a positive value lowers the angle. effect is not resized
        // here.
        rotationAngle -= rotation;
        updateCenter();
        updatePath();
    }

    private void updateCenter() {
        center.x = x + width / 2;
        center.y = y + height / 2;
    }

    @Override
    protected Paint createStrokePaint() {
        Paint paint = null;
        // Returns null while the sign stage is 0. Otherwise the shared selectPaint gets a thicker
        // stroke in one color when canEdit allows editing, and a thinner stroke in another color
        // when it does not.
        if (AnnotationSettings.getInstance().getSignStage() == 0) {
            paint = null;
        } else {
            if (selectPaint == null) {
                selectPaint = new Paint();
                selectPaint.setAntiAlias(true);
                selectPaint.setStyle(Paint.Style.STROKE);
                selectPaint.setStrokeWidth(2 * AnnotationSettings.getInstance().getDensity());
                selectPaint.setColor(Color.parseColor("#5252E5"));
            }

            if (canEdit(this.getUniqueId())) {
                selectPaint.setStrokeWidth(2 * AnnotationSettings.getInstance().getDensity());
                selectPaint.setColor(Color.parseColor("#5252E5"));

            } else {
                selectPaint.setStrokeWidth(1 * AnnotationSettings.getInstance().getDensity());
                selectPaint.setColor(Color.parseColor("#C8C8C8"));

            }

            paint = selectPaint;
        }
        return paint;
    }

    public void drawWithPaint(Canvas canvas, Paint paint) {
        // Draws the selection fill behind the image using the given paint.
        drawImage(canvas, true, paint);
    }

    @Override
    public void render(Canvas canvas) {
        // Draws the image with the highlight paint as its selection fill.
        drawImage(canvas, true, this.getHighlightPaint());
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Image;
    }

    @Override
    public void loadChildren(final Callback<Void> callback) {
        // Nothing happens, and callback is never called, unless modelCallback is set. Success
        // stores the returned path as localPath. Errors also complete with null, so the caller
        // cannot tell the two apart.
        if (modelCallback != null) {
            modelCallback.fetchFileUrl(this.getUniqueId(), href, new Callback() {

                @Override
                public void onCompleted(Object o) {
                    onDownloaded((String) o);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onCompleted(null);
                }

                public void onDownloaded(String response) {
                    localPath = response;
                    callback.onCompleted(null);
                }

            });
        }
    }

    public SignatureShape toSignature() {
        // Unlike the other conversions, no reset is called, so no resize handle is attached.
        SignatureShape signatureElement = new SignatureShape();
        signatureElement.copyFrom(this);
        return signatureElement;
    }

    public SignatureStamp toSignSignature() {
        SignatureStamp signSignatureElement = new SignatureStamp();
        signSignatureElement.copyFrom(this);
        signSignatureElement.reset();
        return signSignatureElement;
    }

    public SvgSignInitials toSignInitials() {
        SvgSignInitials signInitialsElement = new SvgSignInitials();
        signInitialsElement.copyFrom(this);
        signInitialsElement.reset();
        return signInitialsElement;
    }

    public SignCheckbox toSignCheckbox() {
        SignCheckbox signCheckboxElement = new SignCheckbox();
        signCheckboxElement.copyFrom(this);
        String isChecked = attributes.get("sign-checkbox-value");
        // Checked unless the attribute is exactly "0"; a missing attribute counts as checked.
        signCheckboxElement.setChecked(!"0".equals(isChecked));
        signCheckboxElement.reset();
        return signCheckboxElement;
    }

    /**
     * Attaches a ResizeHandle over the same box as effect. move and scale keep it in step through
     * updateSignElement. For sign field types other than those below, the contents stay at the label
     * font size value.
     */
    @Override
    public void reset() {
        ResizeHandle svgSignElement = new ResizeHandle(this);
        svgSignElement.setX(x);
        svgSignElement.setY(y);
        svgSignElement.setWidth(width);
        svgSignElement.setHeight(height);
        svgSignElement.setAlign("center");
        svgSignElement.updatePath();
        svgSignElement.setFillColor(Integer.valueOf(Color.parseColor("#646466")));
        svgSignElement.setStrokeWidth(0.0f);
        svgSignElement.setContents(String.valueOf(AnnotationSettings.getInstance().getLabelFontSize()));
        // Field type 60 replaces the contents with the signature label, and 70 with the initials
        // label.
        switch (getSignFieldType()) {
            case 60:
                svgSignElement.setContents(AnnotationSettings.getInstance()
                        .getLabelSignature());
                break;
            case 70:
                svgSignElement.setContents(AnnotationSettings.getInstance()
                        .getLabelInitials());
                break;
        }
        effect = svgSignElement;
    }

    /**
     * Keeps the handle's box equal to the image box; the handle's own path is not rebuilt here.
     */
    private void updateSignElement() {
        if (effect != null) {
            effect.setX(x);
            effect.setY(y);
            effect.setWidth(width);
            effect.setHeight(height);
        }
    }

    /**
     * Restores the snapshot taken by the last updatePath. With scaleToBitmap that is the fitted
     * bitmap size, so the box shrinks to the image. The updatePath call here takes a new snapshot
     * equal to the restored values.
     */
    public void restoreOriginalBounds() {
        x = originalX;
        y = originalY;
        width = originalWidth;
        height = originalHeight;
        updateCenter();
        updatePath();
        updateSignElement();
    }

    /**
     * Shifts the position only; size, center and path are left unchanged. The right and bottom
     * checks run last, so an image wider than the scope ends flush with the right edge. With scope
     * (0,0,100,100), x 90 and width 20, x becomes 80.
     */
    public void clampToScope() {
        RectF scope = AnnotationSettings.getInstance().getDrawableRect();
        if (scope.left > x) {
            x = scope.left;
        }

        if (scope.top > y) {
            y = scope.top;
        }

        if (x + width > scope.right) {
            x = scope.right - width;
        }
        if (y + height > scope.bottom) {
            y = scope.bottom - height;
        }
    }

}
