/*
 * Callbacks through which drawers check edit permission and hit tests, and report selected regions
 * or elements, selection by id, removals and touch moves.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.graphics.RectF;

import com.syvilor.element.SvgElement;

public interface SelectCallback {

    boolean canEdit();

    void onRectSelected(RectF selectRegion);

    void onSelectElement(SvgElement svgElement);

    void selectElementById(String tagId);

    void onElementRemoved(String svgId);

    boolean hitTest(float x, float y);

    void onTouchMove(float x, float y);

}
