/*
 * A BrandableImageView tinted with the branding foreground color filter. Its refresh also dims the
 * image while the view is disabled.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {

    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected void refreshColorFilter() {
        // The filter is applied whatever the enabled state; disabling changes only the alpha, from
        // full 255 to 150, about 59 percent opacity. The alpha changes only when this refresh runs
        // again.
        setColorFilter(getNormalColorFilter());
        if (isEnabled()) {
            setAlpha(255);
        } else {
            setAlpha(150);
        }
    }
}
