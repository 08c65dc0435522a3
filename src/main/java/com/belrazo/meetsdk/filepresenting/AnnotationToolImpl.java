/*
 * Holds the current annotation tool type, stroke size, colour and undo/redo flags. It relays
 * changes to two listeners: viewListener, which speaks AnnotationController terms, and
 * toolListener, which speaks ToolType terms. setToolType, setTool, setStrokeWidth and setColor all
 * go through notifyChanged, which reports the current type to both listeners. The undo and redo
 * setters notify the view with the specific flag and the tool listener through onToolChanged. The
 * selection and file methods only forward to toolListener. After release both listeners are null,
 * so calls only update fields.
 */
package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationController;

public class AnnotationToolImpl implements AnnotationTool {

    /**
     * Starts at None, so getType and the first notifyChanged report None until a type is set.
     */
    private ToolType type = ToolType.None;
    private boolean undoEnabled;
    /**
     * redoEnabled and undoEnabled start false until set.
     */
    private boolean redoEnabled;

    /**
     * strokeSize and color start at 0 until setStrokeWidth or setColor is called.
     */
    private int strokeSize;
    private int color;

    /**
     * Set through setAnnotationListener, and receives types converted by toViewType.
     */
    private AnnotationController.AnnotationListener viewListener;

    private AnnotationToolListener toolListener;

    @Override
    public ToolType getType() {
        return type;
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * undoEnabled is what isUndoEnabled reports.
     */
    @Override
    public void setUndoEnabled(boolean enabled) {
        this.undoEnabled = enabled;
        // Notifies even when the value has not changed; listeners cannot rely on receiving only
        // real changes.
        if (viewListener != null) {
            viewListener.onUndoEnabledChanged(this, enabled);
        }

        if (toolListener != null) {
            toolListener.onToolChanged(this);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        this.redoEnabled = enabled;

        if (viewListener != null) {
            viewListener.onRedoEnabledChanged(this, enabled);
        }

        if (toolListener != null) {
            toolListener.onToolChanged(this);
        }
    }

    @Override
    public void onFileSelected(String path) {
        if (toolListener != null) {
            toolListener.onFileSelected(path);
        }
    }

    /**
     * A dismiss reaches the tool listener as onCleared.
     */
    @Override
    public void onDismiss() {
        if (toolListener != null) {
            toolListener.onCleared();
        }
    }

    @Override
    public void onBubbleTagged(BubbleTagData data) {
        if (toolListener != null) {
            toolListener.onBubbleTagged(data);
        }
    }

    @Override
    public void onLocation(int[] location) {
        if (toolListener != null) {
            toolListener.onLocation(location);
        }
    }

    @Override
    public void deleteSelected() {
        if (toolListener != null) {
            toolListener.onDeleteSelected();
        }
    }

    @Override
    public void confirmSelected() {
        if (toolListener != null) {
            toolListener.onConfirmSelected();
        }
    }

    @Override
    public void bringSelectedToFront() {
        if (toolListener != null) {
            toolListener.onBringSelectedToFront();
        }
    }

    @Override
    public void editSelected() {
        if (toolListener != null) {
            toolListener.onEditSelected();
        }
    }

    @Override
    public void setToolListener(AnnotationToolListener toolListener) {
        this.toolListener = toolListener;
    }

    @Override
    public void release() {
        this.toolListener = null;
        this.viewListener = null;
    }

    @Override
    public void setToolType(ToolType type) {
        this.type = type;
        notifyChanged();
    }

    @Override
    public void setAnnotationListener(AnnotationController.AnnotationListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void setTool(AnnotationController.AnnotationTool type) {
        // Goes through setToolType(ToolType), so both listeners are notified. AnnotationController.AnnotationTool values that
        // fromMeetType does not map become None.
        this.setToolType(ToolType.fromMeetType(type));
    }

    @Override
    public void setStrokeWidth(int width) {
        this.strokeSize = width;
        // Even a width-only change reports the current type, so listeners must read getStrokeSize
        // and getColor themselves.
        notifyChanged();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    @Override
    public boolean isUndoEnabled() {
        return this.undoEnabled;
    }

    @Override
    public boolean isRedoEnabled() {
        return this.redoEnabled;
    }

    private void notifyChanged() {
        // The tool listener is notified before the view listener.
        if (this.toolListener != null) {
            this.toolListener.onTypeChanged(this, type);
        }

        if (this.viewListener != null) {
            this.viewListener.onToolChanged(this, toViewType(type));
        }
    }

    /**
     * Maps the same nine values as fromMeetType. Every other ToolType, such as Text, Select or
     * Image, reaches viewListener as None. Example: setToolType(Text) sends Text to toolListener
     * and None to viewListener, while setTool(Arrow) comes back out as Arrow.
     */
    private AnnotationController.AnnotationTool toViewType(ToolType type) {
        AnnotationController.AnnotationTool toolType = AnnotationController.AnnotationTool.None;
        switch (type) {
            case None:
                toolType = AnnotationController.AnnotationTool.None;
                break;
            case Handwriting:
                toolType = AnnotationController.AnnotationTool.Handwriting;
                break;
            case Highlight:
                toolType = AnnotationController.AnnotationTool.Highlight;
                break;
            case Arrow:
                toolType = AnnotationController.AnnotationTool.Arrow;
                break;
            case Line:
                toolType = AnnotationController.AnnotationTool.Line;
                break;
            case RoundRect:
                toolType = AnnotationController.AnnotationTool.RoundRect;
                break;
            case Ellipse:
                toolType = AnnotationController.AnnotationTool.Ellipse;
                break;
            case Eraser:
                toolType = AnnotationController.AnnotationTool.Eraser;
                break;
            case LaserPointer:
                toolType = AnnotationController.AnnotationTool.LaserPointer;
                break;
        }
        return toolType;
    }
}
