/*
 * Text view whose normal text color and color filter both come from the meet brand values in
 * BrandingManager, supplied through the two hooks of BrandableTextView. The constructors only
 * forward to the parent, so these overrides are all of its own behavior.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

/**
 * MeetTextView Widget: display text using the meet color
 */
public class MeetTextView extends BrandableTextView {
    public MeetTextView(Context context) {
        super(context);
    }

    public MeetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call goes to the BrandingManager singleton, so the text color is the manager's current
     * meet color.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetColor();
    }

    /**
     * Same meet color source as the text, applied as a filter.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }
}
