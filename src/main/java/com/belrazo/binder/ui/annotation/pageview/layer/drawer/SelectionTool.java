/*
 * Selects annotation elements by tap or by dragging a rectangle, then moves or resizes them with
 * undo support. onTouchEvent routes on the inherited ready flag. While ready is set,
 * handleSelectionTouch grows a rubber band and on release either passes it to
 * selectCallback.onRectSelected or hit-tests a single point; a successful selection clears ready,
 * so later touches go to handleEditTouch. Editing works on either the single element or the
 * selectedElements group: a press on a handle, the body or the group bounds saves the before
 * state, moves apply incremental offsets, and the release pushes a before and after pair through
 * commitChange.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoableAction;
import com.syvilor.element.SvgElement;

import java.util.ArrayList;
import java.util.List;

public class SelectionTool extends ElementDrawer<SvgElement> {

    /**
     * -1 means no body drag of the single element is in progress; moves of that element are
     * ignored while it holds -1.
     */
    private float dragStartX = -1;
    private float dragStartY;
    private float currentX;
    private float currentY;
    /**
     * Union of the group's bounds, null while no group is selected, and recomputed on every draw.
     */
    private RectF selectionBounds;

    private boolean isDragging = false;
    /**
     * A non-empty list here is what activates the group branches; setElements replaces the
     * reference with the caller's list.
     */
    private List<SvgElement> selectedElements = new ArrayList<>();
    /**
     * States of the group captured when a drag starts; they become the before state of the undo
     * entry.
     */
    private List<SvgElement> originalElements = new ArrayList<>();
    private RectF selectionRect = new RectF();
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once the rubber band passes the size threshold during a move; onDraw shows the band only
     * while it is set.
     */
    private boolean isSelecting = false;

    public SelectionTool() {
        // One paint serves both the rubber band and the group outline: blue at alpha 64 of 255,
        // about a quarter opaque.
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setAlpha(64);
    }

    private void handleSelectionTouch(MotionEvent event) {
        result.pending = false;
        result.changed = false;
        // lastElement is refreshed from the current element at the start of every selection event.
        // consumed is not cleared here, so it keeps whatever the caller or an earlier event left.
        lastElement = null;
        if (element != null) {
            lastElement = element.cloneElement();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectionRect.left = event.getX();
                selectionRect.top = event.getY();
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                isSelecting = false;
                // Example: a down at (100,100) and an up at (60,130) give a width of -40; its
                // absolute value exceeds 20, so the band is used, and sort then makes left 60 and
                // right 100.
                if (isLargeEnough()) {
                    // select in rectangle
                    selectionRect.sort();
                    selectCallback.onRectSelected(selectionRect);
                    // A non-empty group after the callback switches to group editing: the single
                    // element is dropped, the bounds are computed, caching is enabled and ready is
                    // cleared.
                    if (selectedElements != null && selectedElements.size() > 0) {
                        lastElement = null;
                        element = null;
                        updateSelectionBounds();
                        result.changed = true;
                        for (SvgElement element : selectedElements) {
                            element.setCacheEnabled(true);
                        }
                        ready = false;
                        notifyChange();
                    }
                } else {
                    // select at point
                    selectCallback.hitTest(event.getX(), event.getY());
                    if (element != null) {
                        result.consumed = true;
                    }
                    // changed is set for a point tap whether or not it hit anything.
                    result.changed = true;
                    if (element != null) {
                        // select at point successfully.
                        selectedElements.clear();
                        originalElements.clear();
                        selectionRect = new RectF();
                        selectionBounds = null;
                        result.consumed = true;
                        element.setCacheEnabled(true);
                        ready = false;
                        notifyChange();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the far corner follows the finger, and the down point stays as the anchor.
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                if (isLargeEnough()) {
                    isSelecting = true;
                    notifyChange();
                }
                break;
        }
    }

    private void handleEditTouch(MotionEvent event) {
        result.pending = false;
        result.consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (element != null) {
                    // The order is handle first (resize), then body (move), then group bounds;
                    // each path saves the before state for undo.
                    if (element.selectHandle(new PointF(event.getX(), event.getY()))) {
                        isDragging = true;
                        result.consumed = true;
                        saveSnapshot();
                    } else if (element.contains(event.getX(), event.getY())) {
                        dragStartX = event.getX();
                        dragStartY = event.getY();
                        saveSnapshot();
                        result.consumed = true;
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    // Relies on selectionBounds having been computed, which happens when the group
                    // is selected and on every draw.
                    if (selectionBounds.contains(event.getX(), event.getY())) {
                        result.consumed = true;
                        dragStartX = event.getX();
                        dragStartY = event.getY();
                        saveSnapshot();
                    }
                }
                // A press that hits nothing ends the current edit, clears both selections and
                // reruns the same event as a selection press, which anchors a new rubber band.
                if (!result.consumed) {
                    dragStartX = -1;
                    if (element != null) {
                        drawCallback.onDrawFinished();
                    } else if (selectedElements != null && selectedElements.size() > 0) {
                        drawCallback.onDrawFinished();
                    }
                    element = null;
                    lastElement = null;
                    selectedElements.clear();
                    originalElements.clear();
                    selectionRect = new RectF();
                    selectionBounds = null;
                    handleSelectionTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move reports no change; only the release sets changed and records undo.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    result.changed = false;
                }
                if (element != null) {
                    if (isDragging && isInside(event)) {
                        element.dragHandle(event.getX(), event.getY());
                        notifyChange();
                    } else if (isInside(event)
                            && dragStartX != -1) {
                        currentX = event.getX();
                        currentY = event.getY();
                        // Example: with start (200,200), a move to (210,195) shifts the element by
                        // (10,-5) and makes (210,195) the new start, so each move applies only the
                        // step since the previous one.
                        element.move((currentX - dragStartX), currentY - dragStartY);
                        dragStartX = currentX;
                        dragStartY = currentY;
                        notifyChange();
                    }
                    // An undo entry is pushed on every release while a single element is selected,
                    // even if it did not move.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        result.changed = true;
                        isDragging = false;
                        result.consumed = true;
                        commitChange();
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    if (isInside(event)) {
                        currentX = event.getX();
                        currentY = event.getY();
                        // Every member of the group is shifted by the same step, so their relative
                        // layout is kept.
                        for (SvgElement element : selectedElements) {
                            element.move((currentX - dragStartX), currentY - dragStartY);
                        }
                        dragStartX = currentX;
                        dragStartY = currentY;
                        notifyChange();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        result.changed = true;
                        result.consumed = true;
                        commitChange();
                    }
                }
                break;
        }
    }

    private void commitChange() {
        // No entry is recorded while UndoRedoManager reports busy.
        if (UndoRedoManager.getInstance().busy) {
            return;
        }
        if (element != null) {
            // The before state is lastElement from the latest snapshot and the after state is the
            // element as it is now; action type 2 is used for both the single and the group case.
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(undoable, 2, lastElement.cloneElement(), element.cloneElement()));
        } else if (selectedElements != null && selectedElements.size() > 0) {
            List<SvgElement> oldElements = new ArrayList<>(originalElements.size());
            for (SvgElement element : originalElements) {
                oldElements.add(element.cloneElement());
            }
            List<SvgElement> newElements = new ArrayList<>(selectedElements.size());
            for (SvgElement element : selectedElements) {
                newElements.add(element.cloneElement());
            }
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(undoable, 2, oldElements, newElements));
        }
    }

    /**
     * Captures the before state for whichever selection is active; both branches run if both a
     * single element and a group are set.
     */
    private void saveSnapshot() {
        if (element != null) {
            lastElement = element.cloneElement();
        }
        if (selectedElements != null && selectedElements.size() > 0) {
            originalElements.clear();
            for (SvgElement element : selectedElements) {
                originalElements.add(element.cloneElement());
            }
        }
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        if (ready) {
            handleSelectionTouch(event);
        } else {
            handleEditTouch(event);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw order is rubber band, then single element, then group members with their outline on
        // top.
        if (isSelecting && isLargeEnough()) {
            canvas.drawRect(selectionRect, selectionPaint);
        }
        if (element != null) {
            element.render(canvas);
        }
        if (selectedElements != null && selectedElements.size() > 0) {
            // Bounds are recomputed on every draw, so the outline follows moved elements.
            updateSelectionBounds();
            for (SvgElement element : selectedElements) {
                element.render(canvas);
            }
            canvas.drawRect(selectionBounds, selectionPaint);
        }
    }

    @Override
    public boolean isTextEditable() {
        return true;
    }

    @Override
    public boolean hasElement() {
        return true;
    }

    /**
     * Returns true for every scroll, whatever is selected.
     */
    @Override
    public boolean onScroll(float dx, float dy) {
        if (element != null) {
        }
        return true;
    }

    /**
     * Returns true only while a single element or a non-empty group is selected.
     */
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY,
                           float deltaFactor) {
        return element != null || (selectedElements != null && selectedElements.size() > 0);
    }

    public List<SvgElement> getElements() {
        return selectedElements;
    }

    /**
     * The given list itself is kept, so reset and later selections clear the caller's list too.
     */
    public void setElements(List<SvgElement> svgElements) {
        this.selectedElements = svgElements;
    }

    public RectF getSelectionBounds() {
        return selectionBounds;
    }

    /**
     * Threshold of 20 px in either direction; absolute values are used because the band can be
     * dragged up or left before it is sorted.
     */
    private boolean isLargeEnough() {
        return Math.abs(selectionRect.width()) > 20 || Math.abs(selectionRect.height()) > 20;
    }

    @Override
    public void reset() {
        super.reset();
        selectionBounds = null;
        selectedElements.clear();
        originalElements.clear();
        selectionRect = new RectF();
    }

    /**
     * Example: bounds (0,0,10,10) and (5,5,30,20) give (0,0,30,20). An empty group leaves the
     * previous bounds unchanged.
     */
    private void updateSelectionBounds() {
        // update bounds of selected elements
        if (selectedElements != null && selectedElements.size() > 0) {
            boolean isFirst = true;
            for (SvgElement element : selectedElements) {
                if (isFirst) {
                    selectionBounds = element.getBounds();
                    isFirst = false;
                } else {
                    selectionBounds.union(element.getBounds());
                }
            }
        }
    }
}
