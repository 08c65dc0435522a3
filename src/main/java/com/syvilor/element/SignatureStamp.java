/*
 * Signature stamp shown either as its image or, while the sign stage calls for it (see
 * isPlaceholderShown), as a ResizeHandle placeholder held in effect. Drawing, bounds, handles,
 * moves and resizes each run that same test and forward to effect when it holds; otherwise the
 * image is framed by originalWidth and originalHeight. dragHandle keeps the aspect ratio, applies
 * a minimum size scaled by AnnotationSettings and refuses any result outside the drawable rect. It
 * then copies the new frame into effect so that the two stay aligned.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignatureStamp extends SignatureShape {
    private final static String TAG = SignatureStamp.class.getSimpleName();

    public SignatureStamp() {
        super();
        // Bitmap scaling is switched on at construction and set again after copyFrom, so a copied
        // stamp keeps it whatever the source held.
        scaleToBitmap = true;
    }

    @Override
    public int getSignFieldType() {
        return 60;
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        scaleToBitmap = true;
        if (another.effect != null) {
            try {
                // Cloning, rather than sharing another.effect, gives this stamp a separate handle
                // object from clone(). A clone failure is only logged.
                effect = (ResizeHandle) another.effect.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "Error when clone element", e);
            }
        }
    }

    @Override
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);

            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        // Rechecked on every call: amber when this stamp's id is editable, gray otherwise.
        if (canEdit(getUniqueId())) {
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            highlightPaint.setColor(Color.parseColor("#969699"));
        }

        return highlightPaint;
    }

    /**
     * While isPlaceholderShown() holds, the effect handle stands in for the stamp when drawing, bounds,
     * moving and resizing. If there is no effect, reset() is called first.
     */
    @Override
    public void draw(Canvas canvas) {
        if (isPlaceholderShown()) {
            if (effect == null) {
                reset();
            }
            effect.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void render(Canvas canvas) {
        if (isPlaceholderShown()) {
            // Unlike draw, this branch does not call reset, so effect must already be set.
            effect.render(canvas);
        } else {
            drawSelectionBorder = true;
            super.render(canvas);
            drawHandles(canvas);
        }
    }

    @Override
    public RectF getBounds() {
        if (isPlaceholderShown() && effect != null) {
            return effect.getBounds();
        } else {
            // The image bounds use the original size; dragHandle keeps width and height equal to
            // it.
            return new RectF(x, y, x + originalWidth, y + originalHeight);
        }
    }

    @Override
    public void move(float dx, float dy) {
        RectF dd = new RectF(x + dx, y + dy, x + width + dx, y + height + dy);

        // A move that would leave the drawable rect is dropped entirely, not clamped. With no
        // drawable rect set, any move passes.
        if (AnnotationSettings.getInstance().getDrawableRect() != null && !AnnotationSettings.getInstance().getDrawableRect().contains(dd)) {
            return;
        }

        if (isPlaceholderShown() && effect != null) {
            // The placeholder moves along with the stamp so that it stays over it.
            effect.move(dx, dy);
        }

        super.move(dx, dy);
    }

    @Override
    public void moveLimited(float dx, float dy, boolean limited) {
        if (limited) {
            // Only the limited path checks the drawable rect. The other path moves the stamp and
            // the placeholder unconditionally.
            move(dx, dy);
        } else {
            if (isPlaceholderShown() && effect != null) {
                effect.move(dx, dy);
            }
            super.move(dx, dy);
        }
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> points = null;

        // Outside isPlaceholderShown, the single handle sits at the top-right of the original rect.
        // There is none in sign stage 2.
        if (isPlaceholderShown() && effect != null) {
            points = effect.getHandles();
        } else {
            points = new ArrayList<PointF>();
            if (AnnotationSettings.getInstance().getSignStage() != 2) {
                points.add(new PointF(originalX + originalWidth, originalY));
            }
        }

        return points;
    }

    @Override
    public void dragHandle(float toX, float toY) {
        // Resize keeping the aspect ratio, bounded by minimum size and drawable area.
        float oldY = y;
        // Example at scale 1: x 0, y 100, original size 200 by 50 (ratio 4), handle at (200, 100).
        // Dragging to (240, 90) gives widthTo 240 and heightTo 60, and y becomes 90. The width is
        // then recomputed as 60 × 4 = 240, and the bottom edge stays at 150.
        float ratio = originalWidth / originalHeight;
        // The bottom edge is the anchor: when the height is clamped, y is moved up from it.
        float bottomY = y + originalHeight;

        float widthTo = originalWidth - selectedHandle.x + toX;
        float heightTo = originalHeight + selectedHandle.y - toY;

        float minWidth = 100.f * AnnotationSettings.getInstance().getScale();
        float minHeight = 24.f * AnnotationSettings.getInstance().getScale();

        // Clamping width here only moves selectedHandle.x. The final width is recomputed from the
        // height below.
        if (widthTo < minWidth) {
            widthTo = minWidth;
            selectedHandle.x = x + widthTo;
        } else {
            selectedHandle.x = toX;
        }

        if (heightTo < minHeight) {
            heightTo = minHeight;
            y = bottomY - heightTo;
            selectedHandle.y = y;
        } else {
            y = toY;
            selectedHandle.y = toY;
        }

        widthTo = heightTo * ratio;

        RectF rectFTo = new RectF(x, y, x + widthTo, y + heightTo);

        // If the result leaves the drawable rect, y and selectedHandle are restored and nothing is
        // resized.
        if (AnnotationSettings.getInstance().getDrawableRect() != null && !AnnotationSettings.getInstance().getDrawableRect().contains(rectFTo)) {
            selectedHandle.x = x + originalWidth;
            y = oldY;
            selectedHandle.y = y;
            return;
        }

        originalWidth = widthTo;
        originalHeight = heightTo;

        width = originalWidth;
        height = originalHeight;
        selectedHandle.x = x + originalWidth;
        updatePath();

        // The placeholder gets the same frame so that it matches the resized stamp while it is
        // shown.
        if (isPlaceholderShown() && effect != null) {
            effect.setX(x);
            effect.setY(y);
            effect.setWidth(width);
            effect.setHeight(height);
            effect.updatePath();
        }
    }

    // True in sign stage 1, or in stages 2 and 3 while no image is set.
    protected boolean isPlaceholderShown() {
        return AnnotationSettings.getInstance().getSignStage() == 1
                || ((AnnotationSettings.getInstance().getSignStage() == 3 || AnnotationSettings.getInstance().getSignStage() == 2))
                && (StringUtil.isNullOrEmpty(getHref()) || getHref().equals("null"))
                ;

    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Sign;
    }

    /**
     * The stamp is filled only once it has an href other than the text "null".
     */
    @Override
    public boolean isFilled() {
        return !TextUtils.isEmpty(getHref()) && !getHref().equals("null");
    }
}
