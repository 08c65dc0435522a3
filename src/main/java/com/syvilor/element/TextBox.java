package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class TextBox extends TextElement {

    /**
     * Starts with autoWidth enabled and a corner radius of 5.
     */
    public TextBox() {
        cornerRadius = 5;
        autoWidth = true;
    }

    /**
     * While syncSignElement() holds, the effect handle draws instead of the text. If there is no
     * effect, reset() is called first.
     */
    @Override
    public void draw(Canvas canvas) {
        if (syncSignElement()) {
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
        if (syncSignElement()) {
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
        if (syncSignElement() && effect != null) {
            return effect.getBounds();
        } else {
            return super.getBounds();
        }
    }

    @Override
    public void move(float dx, float dy) {
        RectF dd = new RectF(x + dx, y + dy, x + width + dx, y + height + dy);

        // The whole move is rejected if the shifted box would leave the drawable rect. With no
        // drawable rect, any move goes through.
        if (AnnotationSettings.getInstance().getDrawableRect() != null && !AnnotationSettings.getInstance().getDrawableRect().contains(dd)) {
            return;
        }

        if (syncSignElement() && effect != null) {
            effect.move(dx, dy);
        }

        super.move(dx, dy);
    }

    @Override
    public void moveLimited(float dx, float dy, boolean limited) {
        if (limited) {
            move(dx, dy);
        } else {
            if (syncSignElement() && effect != null) {
                effect.move(dx, dy);
            }
            super.move(dx, dy);
        }
    }

    // True in sign stage 1, or in stages 2, 3 and 4 while the text is empty.
    protected boolean syncSignElement() {
        // && binds tighter than ||, so the empty test applies only to stages 2, 3 and 4. Contents
        // of the literal text "null" count as empty.
        return AnnotationSettings.getInstance().getSignStage() == 1
                || ((AnnotationSettings.getInstance().getSignStage() == 3 || AnnotationSettings.getInstance().getSignStage() == 2 || AnnotationSettings.getInstance().getSignStage() == 4))
                && (TextUtils.isEmpty(getContents()) || getContents().equals("null"))
                ;
    }

    @Override
    public int getHandleCount() {
        return 90;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Sign;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Always black, whatever stroke color is stored.
     */
    @Override
    public Integer getStrokeColor() {
        return Color.BLACK;
    }

    @Override
    public boolean isContainer() {
        // Any non-empty contents count, including the text "null", which syncSignElement treats as
        // empty.
        return !TextUtils.isEmpty(contents);
    }

    @Override
    protected Paint getHighlightPaint2() {
        if (highlightPaint2 == null) {
            highlightPaint2 = new Paint();
            highlightPaint2.setAntiAlias(true);

            highlightPaint2.setStyle(Paint.Style.FILL);
            highlightPaint2.setColor(Color.parseColor("#FFC107"));
        }

        if (canEdit(getUniqueId())) {
            highlightPaint2.setColor(Color.parseColor("#FFC107"));
        } else {
            highlightPaint2.setColor(Color.parseColor("#969699"));
        }

        return highlightPaint2;
    }

    /**
     * Width is the measured text plus 5, never below 100 times scale. At scale 1.5 the floor is
     * 150, so text measuring 120 still gets 150. Empty contents take the floor directly.
     */
    public void fitWidthToText() {
        if (!isContainer()) {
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

        // The path is rebuilt so the outline matches the new width.
        updatePath();
    }

}
