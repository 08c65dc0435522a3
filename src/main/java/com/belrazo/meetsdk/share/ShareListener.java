/*
 * The host-side callbacks that FileShareFragment uses to pass on annotation, selection, undo and
 * redo, media, signature, image and laser-pointer events, and to ask which page is shared. Every
 * call FileShareFragment makes on it first checks that a listener is set.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public interface ShareListener {

    public void addShape(RectF rectF, AnnotationTool shapeDrawStyle, boolean multipleSelect);
    public void addAnnotation(Object annotation);
    public void editAnnotation(Object annotation);
    public void requestImage();
    public void onSelectionCleared();
    public void requestSignature();
    public void setPlayIndicatorVisible(boolean show, RectF rect);
    public void setUndoEnabled(boolean enabled);
    public void setRedoEnabled(boolean enabled);

    /**
     * x and y are the laser point's page coordinates, truncated to whole numbers.
     */
    public void moveLaserPointer(String pageId, long x, long y);
    /**
     * Receives the entity at the newly selected pager position, which may be null.
     */
    public void onPageChanged(Page2 page);
    public void clearLaserPointer(String pageId);

    /**
     * Answers FileShareFragment.getSharedPage.
     */
    Page2 getCurrentPage();

}
