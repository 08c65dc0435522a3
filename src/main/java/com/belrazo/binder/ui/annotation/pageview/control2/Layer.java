/*
 * Adds or removes one SVG element, or a list of them, under an integer type as undo and redo
 * replay edits.
 */
package com.belrazo.binder.ui.annotation.pageview.control2;

import com.syvilor.element.SvgElement;

import java.util.List;

public interface Layer {
    void addElement(int type, SvgElement svgElement);

    void removeElement(int type, SvgElement svgElement);

    void addElements(int type, List<SvgElement> list);

    void removeElements(int type, List<SvgElement> list);
}
