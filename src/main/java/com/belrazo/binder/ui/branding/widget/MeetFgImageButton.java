/*
 * Image button that overrides only the color filter hook of BrandableImageButton, since it shows
 * an image and no text. The four constructors only forward to the parent, and the filter is taken
 * from the meet foreground values in BrandingManager.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

/**
 * MeetFgImageButton Button Widget: displays its image with the meet foreground color filter
 */
public class MeetFgImageButton extends BrandableImageButton {
    public MeetFgImageButton(Context context) {
        super(context);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looked up through the singleton on every call rather than stored in a field, so the filter
     * follows whatever foreground color the manager holds at that moment.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetForegroundColorFilter();
    }
}
