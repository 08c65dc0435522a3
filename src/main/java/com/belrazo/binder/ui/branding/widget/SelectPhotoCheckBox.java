/*
 * Check box for photo selection: checked shows the branding icon, unchecked shows
 * member_photo_check_off. The image is updated on attach and on each setChecked. The slot used
 * depends on whether a left compound drawable exists: if it does, that slot is replaced, otherwise
 * the button drawable is swapped.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * SelectPhotoCheckBox which displays the branded color icon as checked state
 */
public class SelectPhotoCheckBox extends CheckBox {
    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
     @Override
     protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckDrawable();
    }

    /**
     * CompoundButton's toggle calls setChecked, so taps as well as calls from code land here and
     * redraw the image.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckDrawable();
    }

    private void updateCheckDrawable() {
        // A non-null left drawable selects the compound path. Because both of its branches leave a
        // left drawable set, the box keeps that mode on later calls, and a box that starts without
        // one keeps using the button drawable.
        Drawable leftDrawable = getCompoundDrawables()[0];
        if (leftDrawable != null) {
            if (isChecked()) {
                leftDrawable = BrandingManager.getInstance().getBrandingIcon();
                // Intrinsic bounds size the branding icon to its natural width and height.
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            } else {
                // Resource-id overload, where 0 leaves the top, right and bottom positions empty.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(BrandingManager.getInstance().getBrandingIcon());
            } else {
                // ContextCompat loads the unchecked photo drawable from this view's context before
                // it is set as the button image.
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
            }
        }
    }
}
