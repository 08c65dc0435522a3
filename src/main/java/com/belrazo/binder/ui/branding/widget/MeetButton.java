/*
 * Text button that overrides the two normal-state hooks of BrandableTextButton, so its text color
 * and color filter come from the meet brand color held by BrandingManager. The constructors only
 * forward to the parent, and the two overrides make up all of its own behavior.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextButton;

public class MeetButton extends BrandableTextButton {
    public MeetButton(Context context) {
        super(context);
    }

    public MeetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read from the BrandingManager singleton on every call and never cached here, so each call
     * returns the manager's current meet color.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetColor();
    }

    /**
     * Paired with the meet color above, so the text and the filter use the same brand color.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }
}
