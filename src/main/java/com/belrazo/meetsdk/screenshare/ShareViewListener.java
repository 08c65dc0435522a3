package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.filepresenting.AnnotationTool;

/**
 * Annotation on a screen share view: start and stop it, pick the tool, stroke size and color,
 * undo and redo, and send an undo or redo to the shared screen.
 */
public interface ShareViewListener {
    void startAnnotation();

    void setTool(AnnotationTool.ToolType type);

    void setStrokeSize(float size);

    void setColor(int color);

    void undo();

    void redo();

    void sendUndo();

    void sendRedo();

    void stopAnnotation();
}
