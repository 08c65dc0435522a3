/*
 * Gives a BrandableButton a filled background in the current branding color, and takes its
 * foreground color from BrandingManager for both the normal and the pressed state. Each background
 * getter builds a new rounded rectangle on every call, so a branding color changed in
 * BrandingManager shows up the next time a drawable is requested.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.util.BrandingColorUtil;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableButton;

public class BrandingBgButton extends BrandableButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BrandingManager.getInstance().getBrandingColor());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BrandingColorUtil.adjustBrightness(BrandingManager.getInstance().getBrandingColor(), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected int getPressedFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }
}
