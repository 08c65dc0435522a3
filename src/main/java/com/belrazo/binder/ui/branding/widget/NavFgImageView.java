/*
 * Image view with the same filter choice as NavFgImageButton. It uses the nav foreground filter
 * when the navigation bar is customized and the branding filter otherwise. The constructors only
 * forward to BrandableImageView.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

/**
 * NavFgImageView displays the icon tinted with the navigation bar foreground color filter
 */
public class NavFgImageView extends BrandableImageView {
    public NavFgImageView(Context context) {
        super(context);
    }

    public NavFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * When isNavbarCustomized is false this returns the branding color filter, so the icon is
     * still tinted. The check is made again on every call.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().isNavbarCustomized() ? BrandingManager.getInstance().getNavFgColorFilter() : BrandingManager.getInstance().getBrandingColorFilter();
    }
}
