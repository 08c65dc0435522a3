package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.filepresenting.AnnotationTool;

/**
 * Callbacks a share view receives to redraw, rescale, change display mode, show, hide or reset.
 */
public interface ShareViewListener {
    void release();

    void updateFrame(AnnotationTool.ToolType type);

    void setScale(float scale);

    void setDisplayMode(int mode);

    void show();

    void hide();

    void reset();
}
