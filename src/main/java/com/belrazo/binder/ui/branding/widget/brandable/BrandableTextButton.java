/*
 * Base for text buttons whose text color follows the enabled state and whose compound drawables
 * are tinted with the subclass filter. Colors and tints are refreshed on attach and on each
 * setEnabled call, while the branding wording rewrite runs only on attach. Subclasses give the
 * enabled text color and the filter. The disabled text color has a default that subclasses may
 * override.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

public abstract class BrandableTextButton extends Button {
    public BrandableTextButton(Context context) {
        super(context);
    }

    public BrandableTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableTextButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTextColor();
        // The wording rewrite runs only here, so text set later through setText is not reworded by
        // this class.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().applyWording(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshTextColor();
    }

    protected void refreshTextColor() {
        if (isEnabled()) {
            setTextColor(getNormalTextColor());
        } else {
            setTextColor(getDisabledTextColor());
        }
        // Tints the drawables in both enabled and disabled states, so a disabled button keeps the
        // normal filter on its icons.
        applyCompoundColorFilter();
    }

    private void applyCompoundColorFilter() {
        // The array holds the left, top, right and bottom drawables; sides with no drawable are
        // null and are skipped.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables != null) {
            ColorFilter filter = this.getNormalColorFilter();
            if (drawables != null && drawables.length > 0 && drawables[0] != null) {
                drawables[0].setColorFilter(filter);
            }
            if (drawables != null && drawables.length > 1 && drawables[1] != null) {
                drawables[1].setColorFilter(filter);
            }
            if (drawables != null && drawables.length > 2 && drawables[2] != null) {
                drawables[2].setColorFilter(filter);
            }
            if (drawables != null && drawables.length > 3 && drawables[3] != null) {
                drawables[3].setColorFilter(filter);
            }
        }
    }

    protected abstract int getNormalTextColor();

    protected int getDisabledTextColor() {
        // Default disabled color, the same mxCommon5 color the brandable button uses for its
        // disabled background.
        return ContextCompat.getColor(getContext(), R.color.mxCommon5);
    }

    protected abstract ColorFilter getNormalColorFilter();
}
