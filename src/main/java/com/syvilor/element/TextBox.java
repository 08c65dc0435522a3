/*
 * Signature text field built on TextElement, with rounded corners and auto width. It is shown
 * either as its text or, while the sign stage calls for it (see isPlaceholderShown), as the
 * ResizeHandle held in effect. Drawing, bounds and moves forward to effect under that test, and
 * the colors depend on whether this box's id is editable. fitWidthToText sizes the box to its
 * measured text, with a scaled minimum.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class TextBox extends TextElement {

    public TextBox() {
        // Corner radius 5 and auto width are set in the constructor, so every TextBox starts out
        // rounded and auto-sized.
        cornerRadius = 5;
        autoWidth = true;
    }

    /**
     * While isPlaceholderShown() holds, the effect handle draws instead of the text. If there is no
     * effect, reset() is called first.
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
            if (effect == null) {
                reset();
            }
            effect.render(canvas);
        } else {
            super.render(canvas);
        }
    }

    @Override
    public RectF getBounds() {
        if (isPlaceholderShown() && effect != null) {
            return effect.getBounds();
        } else {
            return super.getBounds();
        }
    }

    @Override
    public void move(float dx, float dy) {
        RectF dd = new RectF(x + dx, y + dy, x + width + dx, y + height + dy);

        // A move that would leave the drawable rect is dropped whole; with no drawable rect, any
        // move passes. The placeholder moves along so that it stays over the box.
        if (AnnotationSettings.getInstance().getDrawableRect() != null && !AnnotationSettings.getInstance().getDrawableRect().contains(dd)) {
            return;
        }

        if (isPlaceholderShown() && effect != null) {
            effect.move(dx, dy);
        }

        super.move(dx, dy);
    }

    @Override
    public void moveLimited(float dx, float dy, boolean limited) {
        // Only the limited path enforces the drawable rect.
        if (limited) {
            move(dx, dy);
        } else {
            if (isPlaceholderShown() && effect != null) {
                effect.move(dx, dy);
            }
            super.move(dx, dy);
        }
    }

    // True in sign stage 1, or in stages 2, 3 and 4 while the text is empty.
    protected boolean isPlaceholderShown() {
        return AnnotationSettings.getInstance().getSignStage() == 1
                || ((AnnotationSettings.getInstance().getSignStage() == 3 || AnnotationSettings.getInstance().getSignStage() == 2 || AnnotationSettings.getInstance().getSignStage() == 4))
                && (TextUtils.isEmpty(getContents()) || getContents().equals("null"))
                ;
    }

    @Override
    public int getSignFieldType() {
        // Sign-field type 90 tells text boxes apart from signatures (30) and stamps (60).
        return 90;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Sign;
    }

    @Override
    public boolean isVisible() {
        // Reported as visible regardless of state.
        return true;
    }

    @Override
    public Integer getStrokeColor() {
        // The stroke is always black, whatever color is stored.
        return Color.BLACK;
    }

    @Override
    public boolean isFilled() {
        // Any non-empty contents count, including the text "null", which isPlaceholderShown treats as
        // empty.
        return !TextUtils.isEmpty(contents);
    }

    @Override
    protected Paint getTextHighlightPaint() {
        if (textHighlightPaint == null) {
            textHighlightPaint = new Paint();
            textHighlightPaint.setAntiAlias(true);

            textHighlightPaint.setStyle(Paint.Style.FILL);
            textHighlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        // Rechecked on every call: amber when this box's id is editable, gray otherwise.
        if (canEdit(getUniqueId())) {
            textHighlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            textHighlightPaint.setColor(Color.parseColor("#969699"));
        }

        return textHighlightPaint;
    }

    public void fitWidthToText() {
        // Examples at scale 1: empty contents give width 100; text measuring 150 gives 155; text
        // measuring 40 gives 45, which is raised to the 100 minimum. The path is rebuilt
        // afterwards so that the new width is drawn.
        if (!isFilled()) {
            setWidth(100.f * AnnotationSettings.getInstance().getScale());
        } else {
            preparePaint();
            float width = textPaint.measureText(getContents()) + 5;
            if (width > 100.f * AnnotationSettings.getInstance().getScale()) {
                setWidth(width);
            } else {
                setWidth(100.f * AnnotationSettings.getInstance().getScale());
            }
        }

        updatePath();
    }

}
