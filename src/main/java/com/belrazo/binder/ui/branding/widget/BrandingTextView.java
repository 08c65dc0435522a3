/*
 * Supplies the main branding color as the text color, and the branding color filter, to
 * BrandableTextView. Both are read from the BrandingManager singleton on each call.
 * BrandingFgTextView is the variant that uses the foreground color and its filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class BrandingTextView extends BrandableTextView {

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
