package com.belrazo.binder.ui.base;

import android.content.res.Resources;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * Resources whose texts carry the branded wording: a text with a "{{...}}" placeholder comes back
 * with the placeholder filled in by BrandingManager.
 */
public class BrandedResources extends Resources {

    public BrandedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = super.getText(id);
        return BrandingLayoutFactory.applyWording(text);
    }
}
