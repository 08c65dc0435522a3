/*
 * A TextView that, when attached to a window, replaces its text with BrandingManager.applyWording
 * of that text. Empty or null text is left as it is, and text set after attachment is not reworded
 * until the next attach.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingTextTextView extends TextView {

    public BrandingTextTextView(Context context) {
        super(context);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().applyWording(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
