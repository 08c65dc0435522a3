package com.belrazo.binder.ui.annotation.pageview.transform;

/**
 * Colors are boxed Integer, so callers can pass null; what null means is left to each
 * implementation.
 */
public interface StyleSetter {

    /**
     * Function for settings text font size.
     *
     * @param textSize Text size.
     */
    void setFontSize(float textSize);

    /**
     * Function for settings shape fill color.
     *
     * @param color Color.
     */
    void setFillColor(Integer color);

    /**
     * Function for settings shape stroke color.
     *
     * @param strokeColor Color.
     */
    void setStrokeColor(Integer strokeColor);

    /**
     * Function for settings shape stroke width.
     *
     * @param strokeWidth Stroke width.
     */
    void setStrokeWidth(float strokeWidth);
}
