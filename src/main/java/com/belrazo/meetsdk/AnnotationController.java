/*
 * Declares the annotation surface: callers pick a tool, color and stroke width, query whether undo
 * and redo are available, and register a listener told about undo, redo and tool changes.
 */
package com.belrazo.meetsdk;

public interface AnnotationController {
    enum AnnotationTool {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
    }

    interface AnnotationListener {
        /*
        Notified when undo becomes available or unavailable.
         */
        void onUndoEnabledChanged(AnnotationController controller, boolean enabled);

        /*
        Notified when redo becomes available or unavailable.
         */
        void onRedoEnabledChanged(AnnotationController controller, boolean enabled);

        /*
        Notify annotation tool change.
         */
        void onToolChanged(AnnotationController controller, AnnotationTool tool);
        }

    /**
     * The listener's callbacks report changes to the same states that isUndoEnabled, isRedoEnabled
     * and setTool expose.
     */
    void setAnnotationListener(AnnotationListener listener);

    boolean isUndoEnabled();

    void setColor(int color);

    void setStrokeWidth(int width);

    boolean isRedoEnabled();

    void setTool(AnnotationTool tool);
}
