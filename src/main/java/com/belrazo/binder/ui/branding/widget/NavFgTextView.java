/*
 * Text view whose text color is chosen on each call: the nav foreground color when the navigation
 * bar is customized, otherwise the android:textColor value captured in the constructor. Each
 * constructor forwards to BrandableTextView and then reads that attribute into a field.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

/**
 * NavFgTextView class which displays text in the navigation bar foreground color when the
 * navigation bar is customized, otherwise in its own text color
 */
public class NavFgTextView extends BrandableTextView {

    /**
     * Holds the android:textColor resolved at construction, or black if none resolves. It is used
     * only while the navigation bar is not customized, and later setTextColor calls do not change
     * it.
     */
    private int textColor;

    public NavFgTextView(Context context) {
        super(context);
        // With a null attribute set the lookup sees only theme values, so the color comes from the
        // theme or falls back to black.
        readTextColorAttr(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextColorAttr(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTextColorAttr(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readTextColorAttr(context, attrs);
    }

    /**
     * Unlike the text color, this does not check isNavbarCustomized, so the nav foreground filter
     * is returned in both cases.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().isNavbarCustomized() ? BrandingManager.getInstance().getNavFgColor() : textColor;
    }

    /**
     * Builds a one-entry attribute array, so index 0 in getColor below is android:textColor.
     * Recycling after the read returns the TypedArray, and ta must not be touched afterwards.
     */
    private void readTextColorAttr(Context context, AttributeSet attrs) {
        int[] attrsArray = { android.R.attr.textColor };
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        textColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
    }
}
