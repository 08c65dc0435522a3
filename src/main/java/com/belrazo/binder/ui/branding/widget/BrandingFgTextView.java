/*
 * Supplies the branding foreground color and the foreground color filter to BrandableTextView,
 * each read from the BrandingManager singleton on every call. It is the counterpart of
 * BrandingTextView, which uses the main branding color instead.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class BrandingFgTextView extends BrandableTextView {

    public BrandingFgTextView(Context context) {
        super(context);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingFgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }
}
