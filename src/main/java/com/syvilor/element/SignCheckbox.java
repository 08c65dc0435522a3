/*
 * Makes an image element act as a checkbox in a signing flow. setChecked swaps the image between a
 * checked and an empty picture taken from AnnotationSettings, and records the value as a
 * sign-checkbox-value attribute of 1 or 0. Drawing depends on the sign stage in those settings,
 * and moves stay inside the drawable rectangle when one is set.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.HashMap;
import org.apache.commons.io.FilenameUtils;

/**
 * SVG image element that acts as a sign checkbox.
 */

public class SignCheckbox extends SvgImage {

    private boolean checked;

    @Override
    public int getSignFieldType() {
        return 100;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Sign;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.setCacheEnabled(false);
        // href gets only the file-name part of the chosen local path, while caching stays off
        // until both values are set.
        String path = checked ? AnnotationSettings.getInstance().getCheckCheckedPath() : AnnotationSettings.getInstance().getCheckEmptyPath();
        setLocalPath(path);
        setHref(FilenameUtils.getName(path));
        this.setCacheEnabled(true);

        // attributes may be null on a new element, so the map is created before the value is
        // stored.
        if (attributes == null) attributes = new HashMap<String, String>();
        attributes.put("sign-checkbox-value", checked ? "1" : "0");
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected Paint getHighlightPaint() {
        // The paint is made once and then reused. Its colour is set again on every call: one
        // colour when canEdit allows this element's id, another when it does not.
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        if (canEdit(getUniqueId())) {
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            highlightPaint.setColor(Color.parseColor("#969699"));
        }
        return highlightPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // In these modes, drawSelectionBorder is cleared and then SvgImage's render is called directly,
        // bypassing this class's render, which would set it back to true.
        if (AnnotationSettings.getInstance().getSignStage() == 1 || AnnotationSettings.getInstance().getSignStage() == 2 || AnnotationSettings.getInstance().getSignStage() == 4)
        {
            drawSelectionBorder = false;
            super.render(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void render(Canvas canvas) {
        drawSelectionBorder = true;
        super.render(canvas);
    }

    @Override
    public boolean isFilled() {
        return checked;
    }

    @Override
    public RectF getBounds() {
        RectF bounds = super.getBounds();
        // Grows the base bounds by 15 on every side, so 0,0,20,20 becomes -15,-15,35,35.
        int extend = 15;
        return new RectF(bounds.left - extend, bounds.top - extend, bounds.right + extend, bounds.bottom + extend);
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        // setChecked runs after the base copy so that the image, href and stored attribute all
        // follow the copied state.
        if (another instanceof SignCheckbox) {
            setChecked(((SignCheckbox) another).checked);
        }
    }

    @Override
    public void move(float dx, float dy) {
        // x, y, width and height are the base image's fields, so this rectangle is the box after
        // the move.
        RectF rect = new RectF(x + dx, y + dy, x + width + dx, y + height + dy);
        // Only move when the moved bounds stay inside the drawable area, if one is set
        if (AnnotationSettings.getInstance().getDrawableRect() == null || AnnotationSettings.getInstance().getDrawableRect().contains(rect))
        {
            super.move(dx, dy);
        }
    }

    @Override
    public void moveLimited(float dx, float dy, boolean firstMove) {
        // Only the first move of a gesture goes through the drawable-rect check; later moves call
        // the base move directly and are not limited.
        if (firstMove) {
            move(dx, dy);
        } else {
            super.move(dx, dy);
        }
    }
}
