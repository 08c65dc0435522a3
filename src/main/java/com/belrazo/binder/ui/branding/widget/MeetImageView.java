/*
 * Image view that overrides only the color filter hook of BrandableImageView, taking the meet
 * filter from BrandingManager. The constructors only forward to the parent.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

/**
 * MeetImageView class displays the image with the meet color filter
 */
public class MeetImageView extends BrandableImageView {

    public MeetImageView(Context context) {
        super(context);
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Not cached here: each call asks the BrandingManager singleton, so the filter matches the
     * manager's meet color at the time of the call.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

}
