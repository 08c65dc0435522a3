/*
 * A BrandableImageButton whose normal color filter is the main branding color filter. The filter
 * is fetched from the BrandingManager singleton each time the hook is called, so the current
 * branding always applies.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

public class BrandingImageButton extends BrandableImageButton {

    public BrandingImageButton(Context context) {
        super(context);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
