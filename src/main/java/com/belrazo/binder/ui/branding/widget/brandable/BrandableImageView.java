/*
 * Image view counterpart of the brandable image button. Its color filter is the subclass filter
 * while enabled and the branding default filter while disabled, and it is reapplied on attach and
 * on every setEnabled call.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.ui.branding.BrandingManager;

public abstract class BrandableImageView extends ImageView {

    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshColorFilter();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshColorFilter();
    }

    /**
     * Protected, so subclasses can call it again to reapply the current filter outside attach and
     * setEnabled.
     */
    protected void refreshColorFilter() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(BrandingManager.getInstance().getDefaultColorFilter());
        }
    }

    protected abstract ColorFilter getNormalColorFilter();
}
