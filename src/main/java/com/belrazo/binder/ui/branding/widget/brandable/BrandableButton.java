/*
 * Base for buttons whose look comes from subclass colors and drawables plus app-wide branding.
 * Each time the button is attached to a window or its enabled state changes, refreshAppearance
 * reruns the wording substitution on its text, picks a background and sets a pressed-aware text
 * color. Subclasses supply the normal and pressed foreground colors and background drawables. The
 * disabled background has a default that subclasses may override.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils;

public abstract class BrandableButton extends Button {

    public BrandableButton(Context context) {
        super(context);
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshAppearance();
    }

    private void refreshAppearance() {
        // Empty text is left alone; otherwise the current text goes through the branding wording
        // rewrite.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().applyWording(getText().toString()));
        }
        // setBackground only exists from Jelly Bean on, so older releases use
        // setBackgroundDrawable with the same drawables.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Keep compatible with old Android.
            if (isEnabled()) {
                // When enabled, the background switches between the normal and pressed drawables
                // by state; when disabled, it is the flat disabled drawable with no pressed state.
                setBackgroundDrawable(UiUtils.createStateDrawable(
                        getNormalBgDrawable(),
                        getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(UiUtils.createStateDrawable(
                        getNormalBgDrawable(),
                        getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }
        // The text color list is set in both states and is built only from the normal and pressed
        // colors.
        setTextColor(UiUtils.createPressedColorStateList(getContext(), getNormalFgColor(), getPressedFgColor()));
    }

    protected Drawable getDisabledBgDrawable() {
        // A new rounded rectangle is built on each call, filled with the common mxCommon5 color
        // and using the shared brandable button corner radius.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(getContext(), com.belrazo.binder.R.color.mxCommon5));
        drawable.setCornerRadius(getResources().getDimension(com.belrazo.binder.R.dimen.brandable_button_corner));
        return drawable;
    }

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();
}
