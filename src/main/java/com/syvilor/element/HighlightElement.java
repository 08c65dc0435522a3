package com.syvilor.element;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

/**
 * Highlight stroke element, drawn at half opacity.
 */
public class HighlightElement extends FreehandPath {

    /**
     * 127 of 255 is just under half, written as stroke-opacity 0.498039.
     */
    public HighlightElement(){
        setOpacity(127);
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Highlight;
    }
}
