/*
 * Receives the text element that a drawer reports as selected.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.syvilor.element.TextElement;

public interface MovableCallback {
    void onElementSelected(TextElement textElement);
}
