/*
 * Mutable entry for one annotation tool. It holds a numeric id, which the list and store treat as
 * 0 to 10, and an active flag that the tool list toggles; viewId is not set by the constructor and
 * starts at 0.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

public class AnnotationTool {

    private int toolId;
    private int viewId;
    private boolean active;

    public AnnotationTool(int toolId, boolean active) {
        this.toolId = toolId;
        this.active = active;
    }

    public int getToolId() {
        return toolId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
