package com.belrazo.meetsdk.share;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

/**
 * Receives the annotation, selection and page events that FileShareFragment forwards. Every call
 * goes through its null-checked listener field.
 */
public interface ShareListener {

    public void addShape(RectF rectF, AnnotationTool shapeDrawStyle, boolean multipleSelect);
    public void addAnnotation(Object annotation);
    public void removeAnnotation(Object annotation);
    public void clearAll();
    public void onCancel();
    public void finishEditing();
    public void showSelection(boolean show, RectF rect);
    public void setUndoEnabled(boolean enabled);
    public void setRedoEnabled(boolean enabled);

    /**
     * FileShareFragment passes the laser pointer's position as x and y.
     */
    public void scrollPage(String userId, long x, long y);
    public void onPageChanged(Page2 page);
    public void selectPage(String pageId);

    Page2 getCurrentPage();

}
