/*
 * Text button built the same way as MeetButton, except that both hooks read the meet foreground
 * values from BrandingManager instead of the meet values. The constructors only forward to
 * BrandableTextButton, and the two overrides make up all of its own behavior.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextButton;

public class MeetFgButton extends BrandableTextButton {
    public MeetFgButton(Context context) {
        super(context);
    }

    public MeetFgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetFgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fetched from the BrandingManager singleton on each call, so the current foreground color is
     * used.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetForegroundColor();
    }

    /**
     * Matches the text color above, so any drawables and the label share one foreground color.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetForegroundColorFilter();
    }
}
