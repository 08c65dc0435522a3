/*
 * Holds one undoable change: the layer it happened on, an element type code, and either single old
 * and new elements or lists of them. Each constructor sets one pair and nulls the other, and
 * UndoRedoManager checks which is set to choose single-element or list calls.
 */
package com.belrazo.binder.ui.annotation.pageview.control2;

import com.syvilor.element.SvgElement;

import java.util.List;

public class UndoableAction {
    public Layer layer;

    public int type;

    /**
     * Added back to the layer on undo; may be null.
     */
    public SvgElement oldElement;

    /**
     * Removed from the layer on redo; when null, redo uses newElements instead.
     */
    public SvgElement newElement;

    public List<SvgElement> oldElements;

    public List<SvgElement> newElements;

    public UndoableAction(Layer layer, int type, SvgElement oldElement, SvgElement newElement) {
        this.layer = layer;
        this.type = type;
        this.oldElement = oldElement;
        this.newElement = newElement;

        this.oldElements = null;
        this.newElements = null;
    }

    public UndoableAction(Layer layer, int type, List<SvgElement> oldElements, List<SvgElement> newElements) {
        this.layer = layer;
        this.type = type;
        this.oldElements = oldElements;
        this.newElements = newElements;

        this.oldElement = null;
        this.newElement = null;
    }

    @Override
    public String toString() {
        return "UndoableAction{" +
                "mLayer=" + layer +
                ", mType=" + type +
                ", mOldSvgElement=" + oldElement +
                ", mNewSvgElement=" + newElement +
                ", mOldSvgElementList=" + oldElements +
                ", mNewSvgElementList=" + newElements +
                '}';
    }
}
