/*
 * Base for text views whose text color and compound drawable tint follow the enabled state. On
 * attach and on each setEnabled call, the text color and the drawable filter are refreshed
 * together; the branding wording rewrite runs only on attach. While enabled, both the color and
 * the filter come from the subclass. While disabled, the text takes the common mxCommon4 color and
 * the drawables take the branding default filter.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

public abstract class BrandableTextView extends TextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTextColor();
        refreshCompoundColorFilter();
        if (!TextUtils.isEmpty(getText())) {
            // Runs only on attach, so later text changes are not reworded by this class.
            setText(BrandingManager.getInstance().applyWording(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshTextColor();
        refreshCompoundColorFilter();
    }

    private void refreshTextColor() {
        if (isEnabled()) {
            setTextColor(getNormalTextColor());
        } else {
            // Disabled text uses mxCommon4, a different common color from the mxCommon5 the text
            // button uses when disabled.
            setTextColor(getResources().getColor(R.color.mxCommon4));
        }
    }

    private void refreshCompoundColorFilter() {
        // Left, top, right and bottom drawables, null where a side has none.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables != null) {
            ColorFilter filter;
            // Unlike the text button, the tint here switches to the branding default filter while
            // disabled.
            if (isEnabled()) {
                filter = this.getNormalColorFilter();
            } else {
                filter = BrandingManager.getInstance().getDefaultColorFilter();
            }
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

    protected abstract ColorFilter getNormalColorFilter();
}
