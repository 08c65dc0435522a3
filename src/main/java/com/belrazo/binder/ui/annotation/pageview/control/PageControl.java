package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Date;

/**
 * Host of the annotation page. UndoRedoManager calls setUndoEnabled and setRedoEnabled after every
 * change to its stacks, so these two must match canUndo and canRedo. Colors are boxed Integer
 * values and may be null. In addTextAnnotation the position arguments are split by fontColor:
 * positionX comes before fontColor and positionY after it, so calls that pass positional floats
 * must follow that order. The drawing callbacks come in pairs: onDrawStart ends with onDrawEnd or
 * onDrawCancel, and onTextEditStart ends with onTextEditEnd. applyTransform takes the rotation in
 * the same units its caller uses and a scale factor where 1 means unchanged.
 */
public interface PageControl {

    /**
     * Callback which will be executed when drawing start.
     */
    void onDrawStart();

    /**
     * Callback which will be executed when drawing end.
     */
    void onDrawEnd();

    /**
     * Callback which will be executed when drawing cancel.
     */
    void onDrawCancel();

    /**
     * Callback which will be executed when text edit start.
     */
    void onTextEditStart();

    /**
     * Callback which will be executed when text edit end.
     */
    void onTextEditEnd();

    /**
     * Format Date to String in formatted style.
     *
     * @param date Date which will be formatted.
     * @return Formatted date.
     */
    String formatDate(Date date);

    /**
     * Clear selection.
     */
    void clearSelection();

    /**
     * Draw shape.
     *
     * @param rect Rectangle which will be drawn.
     * @param tool Tool type.
     * @param selectTool true if shape tool, false otherwise.
     */
    void drawShape(RectF rect, AnnotationTool tool, boolean selectTool);

    /**
     * Add bubble with data.
     *
     * @param bubbleTagData Data for bubble.
     */
    void addBubble(BubbleTagData bubbleTagData);

    /**
     * Apply transform to tag.
     *
     * @param tagData Object to apply transform.
     * @param rotation Rotation's angle.
     * @param scale Scale factor.
     */
    void applyTransform(TextTagData tagData, float rotation, float scale);

    /**
     * Setting color and size.
     *
     * @param color Color to set.
     * @param size Size to set.
     */
    void setColorAndSize(Integer color, float size);

    /**
     * Show message.
     *
     * @param msg Message to display.
     */
    void showMessage(String msg);

    /**
     * Function for add text annotation.
     *
     * @param message Text.
     * @param textSize Text size.
     * @param positionX X position.
     * @param fontColor Font color.
     * @param positionY Y position.
     * @param backgroundColor Background color.
     * @param padding Padding.
     * @param font Typeface.
     */
    void addTextAnnotation(String message, float textSize, float positionX, Integer fontColor, float positionY, Integer backgroundColor, float padding, Typeface font);

    /**
     * Add media range.
     *
     * @param userID User id.
     * @param start Start.
     * @param end End.
     */
    void addMediaRange(String userID, long start, long end);

    /**
     * Setting region visible.
     *
     * @param visible If true region visible, otherwise false.
     * @param rect Rectangle.
     */
    void setRegionVisible(boolean visible, RectF rect);

    /**
     * Remove tag.
     *
     * @param tag Tag to remove.
     */
    void removeBubble(BubbleTagData tag);

    /**
     * Function for check on text.
     *
     * @param text Text.
     * @return True if element with text is exist otherwise false.
     */
    boolean hasText(String text);

    /**
     * Function for enable/disable undo change.
     *
     * @param enabled Enabled.
     */
    void setUndoEnabled(boolean enabled);

    /**
     * Function for enable/disable redo change.
     *
     * @param enabled Enabled.
     */
    void setRedoEnabled(boolean enabled);

    /**
     * Setting draw tool type.
     *
     * @param tool Tool type.
     */
    void setShapeDrawTool(AnnotationTool tool);

    /**
     * Function for enable/disable edit mode.
     *
     * @param editable True if edit mode is enabled, false otherwise.
     */
    void setEditable(boolean editable);

    /**
     * Save changes.
     */
    void save();

    /**
     * Cancel edit.
     */
    void cancelEdit();

    /**
     * Reset changes and actions.
     */
    void reset();

    /**
     * Get initials path.
     *
     * @return Initials path.
     */
    String getInitialsPath();

    /**
     * Get signature path.
     *
     * @return Signature path.
     */
    String getSignaturePath();

    /**
     * A page without annotation layers (web, location) was attached to the window. Controls that
     * have nothing to update for such a page keep this default.
     */
    default void onPageAttached() {
    }
}
