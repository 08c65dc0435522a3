/*
 * A SwitchCompat that colors its thumb with the branding color filter and its track with the light
 * branding color filter while checked, and clears both filters while unchecked. The tint is
 * recomputed on attach and after every setChecked.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateTint();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateTint();
    }

    private void updateTint() {
        // Either drawable may be null, so each is checked separately before its filter is set or
        // cleared. Clearing with null restores the drawable's own colors.
        if (isChecked()) {
            if (getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            }
            if (getTrackDrawable() != null) {
                getTrackDrawable().setColorFilter(BrandingManager.getInstance().getLightBrandingColorFilter());
            }
        } else {
            if (getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(null);
            }
            if (getTrackDrawable() != null) {
                getTrackDrawable().setColorFilter(null);
            }
        }
    }
}
