/*
 * Keeps one shared history of layer edits in an undo stack and a redo stack. undo moves the newest
 * action to the redo stack and adds its old elements back to its layer, while redo moves it back
 * and removes its new elements. After each stack change, the attached PageControl learns whether
 * each stack has entries. replaceId rewrites element ids held in both stacks.
 */
package com.belrazo.binder.ui.annotation.pageview.control2;

import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.syvilor.element.SvgElement;
import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class UndoRedoManager {
    /**
     * Created eagerly, so every getInstance caller shares this one history.
     */
    private static UndoRedoManager instance = new UndoRedoManager();

    private PageControl pageControl;

    /**
     * Set true while undo or redo applies an action, and back to false when it returns.
     */
    public boolean busy = false;

    /**
     * ArrayDeque rejects null, so pushUndo needs a non-null action.
     */
    private Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private Deque<UndoableAction> redoStack = new ArrayDeque<>();

    private UndoRedoManager() {
    }

    public static UndoRedoManager getInstance() {
        return instance;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void pushUndo(UndoableAction undoableAction) {
        Log.d("UndoRedoManager", "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        undoStack.push(undoableAction);
        updateControls();
    }

    /**
     * pop throws NoSuchElementException on an empty stack, so check canUndo first. When both the
     * single element and the list are set, both are added back.
     */
    public void undo() {
        busy = true;

        UndoableAction action = undoStack.pop();
        Log.d("UndoRedoManager", "undo: " + action);

        redoStack.push(action);

        Layer undoable = action.layer;

        if (action.oldElement != null) {
            undoable.addElement(action.type, action.oldElement);
        }

        if (action.oldElements != null && action.oldElements.size() > 0) {
            undoable.addElements(action.type, action.oldElements);
        }

        updateControls();

        busy = false;
    }

    /**
     * Needs canRedo to be true; the list is removed only when newElement is null.
     */
    public void redo() {
        busy = true;
        UndoableAction action = redoStack.pop();
        Log.d("UndoRedoManager", "redo: " + action);

        undoStack.push(action);

        Layer undoable = action.layer;
        if (action.newElement != null) {
            undoable.removeElement(action.type, action.newElement);
        } else if (action.newElements != null && action.newElements.size() > 0) {
            undoable.removeElements(action.type, action.newElements);
        }

        updateControls();

        busy = false;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    private void updateControls() {
        if (pageControl != null) {
            pageControl.setUndoEnabled(canUndo());
            pageControl.setRedoEnabled(canRedo());
        }
    }

    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();

        updateControls();
    }

    private void replaceElementId(SvgElement svgElement, String oldId, String newId) {
        if (oldId != null) {
            if (svgElement != null && oldId.equals(svgElement.getUniqueId())) {
                svgElement.setUniqueId(newId);
            }
        }
    }

    private void replaceIdsIn(Iterator<UndoableAction> it, String oldId, String newId) {
        while (it.hasNext()) {
            UndoableAction action = it.next();
            replaceElementId(action.oldElement, oldId, newId);
            replaceElementId(action.newElement, oldId, newId);
        }
    }

    /**
     * Only the single oldElement and newElement are checked, not the lists; a null oldId changes
     * nothing.
     */
    public void replaceId(String oldId, String newId) {
        replaceIdsIn(undoStack.iterator(), oldId, newId);
        replaceIdsIn(redoStack.iterator(), oldId, newId);
    }
}
