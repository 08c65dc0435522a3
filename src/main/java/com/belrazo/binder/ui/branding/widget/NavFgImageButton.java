/*
 * Image button that overrides only the color filter hook of BrandableImageButton. It chooses
 * between two filters in BrandingManager, depending on whether the navigation bar is customized.
 * The constructors only forward to the parent.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

/**
 * NavFgImageButton widget which tints its image with the navigation bar foreground color filter
 */
public class NavFgImageButton extends BrandableImageButton {
    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With a customized navigation bar the nav foreground filter is used. Otherwise it falls back
     * to the general branding filter, not to an untinted image. The customization check runs on
     * each call, so the choice follows the manager's current state.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().isNavbarCustomized() ? BrandingManager.getInstance().getNavFgColorFilter() : BrandingManager.getInstance().getBrandingColorFilter();
    }
}
