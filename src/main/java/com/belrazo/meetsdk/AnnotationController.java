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

    /**
     * Every callback passes the controller, so one listener can serve several controllers.
     */
    interface AnnotationListener {
        /*
        Notified when annotation feature is disabled or enabled.
         */
        void onPermissionChanged(AnnotationController controller, boolean enabled);

        /*
        Notified when annotation view is hidden or shown.
         */
        void onReadyToDrawChanged(AnnotationController controller, boolean visible);

        /*
        Notify annotation tool change.
         */
        void onToolChanged(AnnotationController controller, AnnotationTool tool);
        }

    /**
     * Tool changes arrive through onToolChanged on the listener registered here.
     */
    void setAnnotationListener(AnnotationListener listener);

    boolean isEnabled();

    void setColor(int color);

    void setStrokeWidth(int width);

    boolean isVisible();

    void setTool(AnnotationTool tool);
}
