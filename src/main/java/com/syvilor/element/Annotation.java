/*
 * Abstract base for drawable annotations, holding shared view flags (dirty, hidden, selected,
 * locked, editing), z-order, list index, undo type and a TextResolver model. Subclasses supply
 * getBounds, and containsPoint hit-tests against it, so a subclass that changes its bounds changes
 * its hit-testing too.
 */
package com.syvilor.element;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.TextResolver;

import java.util.ArrayList;

public abstract class Annotation implements Cloneable {

    public boolean hasFilePaths() {
        return false;
    }

    public boolean loadPaths(ArrayList<String> oNames, ArrayList<String> oPaths) {
        return false;
    }

    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate
    }

    private boolean dirty = false;
    private int zOrder = 0;
    private boolean hidden = false;
    private boolean selected = false;
    private boolean locked = false;
    protected TextResolver model = null;
    private UndoType undoType;
    private int index;
    private boolean editing = false;

    /**
     * Copies the state field by field. The model is shared by reference, so both annotations then
     * point at the same TextResolver.
     */
    public void copyFrom(Annotation another) {
        this.dirty = another.dirty;
        this.zOrder = another.zOrder;
        this.hidden = another.hidden;
        this.selected = another.selected;
        this.locked = another.locked;
        this.undoType = another.undoType;
        this.model = another.model;
        this.index = another.index;
    }

    public abstract RectF getBounds();

    public boolean containsPoint(PointF hitTest) {
        return null == hitTest ? false : getBounds().contains(hitTest.x, hitTest.y);
    }

    public TextResolver getModel() {
        return model;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares its model with the original.
        return super.clone();
    }
}
