/*
 * Supplies the branding color as the normal text color and the branding color filter as the normal
 * color filter of a BrandableTextButton. Both values are read from the BrandingManager singleton
 * on each call rather than cached.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextButton;

public class BrandingButton extends BrandableTextButton {

    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
