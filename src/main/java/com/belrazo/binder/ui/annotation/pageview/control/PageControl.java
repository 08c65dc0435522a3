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
 * values and may be null.
 */
public interface PageControl {

    /**
     * Called when the current signing assignee changes.
     */
    void onAssigneeChanged();

    /**
     * Dismiss popups when a web or location page becomes the current page.
     */
    void dismissPopups();

    /**
     * Called when loading a page or a signing step fails.
     */
    void onActionFailed();

    /**
     * Let the user pick an image to insert.
     */
    void pickImage();

    /**
     * Show that the page could not load for lack of a network connection.
     */
    void showOfflineError();

    /**
     * Format Date to String in formatted style.
     *
     * @param date Date which will be formatted.
     * @return Formatted date.
     */
    String formatDate(Date date);

    /**
     * Hide the context menu of the selection.
     */
    void hideSelectContextMenu();

    /**
     * Show the context menu of the selection.
     *
     * @param rect Bounds of the selection.
     * @param tool Tool type.
     * @param multipleSelect true if several elements are selected, false otherwise.
     */
    void showSelectContextMenu(RectF rect, AnnotationTool tool, boolean multipleSelect);

    /**
     * Create an audio bubble with data.
     *
     * @param bubbleTagData Data for bubble.
     */
    void createAudioBubble(BubbleTagData bubbleTagData);

    /**
     * Show the text style picker for a tag.
     *
     * @param tagData Tag whose style is picked.
     * @param x X position.
     * @param y Y position.
     */
    void showTextStyleSelectView(TextTagData tagData, float x, float y);

    /**
     * Setting color and size.
     *
     * @param color Color to set.
     * @param size Size to set.
     */
    void setColorAndSize(Integer color, float size);

    /**
     * Clear the laser pointer.
     *
     * @param pageId Page id.
     */
    void clearLaserPointer(String pageId);

    /**
     * Show the text of a bubble.
     *
     * @param text Text.
     * @param x X position.
     * @param y Y position.
     * @param fontColor Font color.
     * @param fontSize Font size.
     * @param strokeColor Stroke color.
     * @param strokeWidth Stroke width.
     * @param typeface Typeface.
     */
    void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface);

    /**
     * Move the laser pointer.
     *
     * @param pageId Page id.
     * @param x X position.
     * @param y Y position.
     */
    void moveLaserPointer(String pageId, long x, long y);

    /**
     * Show or hide the indicator of a playing audio bubble.
     *
     * @param visible If true indicator visible, otherwise false.
     * @param rect Rectangle.
     */
    void showBubblePlayIndicator(boolean visible, RectF rect);

    /**
     * Edit an audio bubble.
     *
     * @param tag Tag to edit.
     */
    void editAudioBubble(BubbleTagData tag);

    /**
     * Function for check on required elements.
     *
     * @param idInEdit Id of the element in edit.
     * @return True if the required elements are done, otherwise false.
     */
    boolean areRequiredElementsDone(String idInEdit);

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
     * Edit the signature.
     */
    void editSignature();

    /**
     * Edit the initials.
     */
    void editInitials();

    /**
     * Hide the text style picker.
     */
    void hideTextStyleSelectView();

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
