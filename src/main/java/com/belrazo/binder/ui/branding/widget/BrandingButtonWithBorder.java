/*
 * Extends BrandingButton with an outlined background. Normally it has a transparent fill and a
 * border in the branding color; while pressed it has an mxCommon5 fill and an mxCommon3 border.
 * The background is rebuilt each time the parent refreshes its text color, so the text and the
 * border follow the same current branding color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils2;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void refreshTextColor() {
        super.refreshTextColor();

        applyBorderBackground();
    }

    private void applyBorderBackground() {
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back to
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createBorderStateDrawable());
        } else {
            setBackgroundDrawable(createBorderStateDrawable());
        }
    }

    /**
     * Builds one rounded rectangle whose stroke is 1dp converted to pixels for the device density,
     * for example 3 px at density 3.0.
     */
    private GradientDrawable createBorderDrawable(int backgroundColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        shape.setColor(backgroundColor);
        shape.setStroke(UiUtils2.dpToPx(getContext(), 1.0f), borderColor);

        return shape;
    }

    private StateListDrawable createBorderStateDrawable() {
        StateListDrawable res = new StateListDrawable();

        // StateListDrawable uses the first entry whose state set matches. The pressed entry must
        // therefore come before the empty set, which matches every state.
        res.addState(
                new int[]{
                        android.R.attr.state_pressed
                },
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon5),
                        ContextCompat.getColor(getContext(), R.color.mxCommon3)));
        res.addState(
                new int[]{
                },
                createBorderDrawable(Color.TRANSPARENT,
                        BrandingManager.getInstance().getBrandingColor()));
        return res;
    }
}
