/*
 * A Button with four public styling methods; each sets a text color and a background, replacing
 * whatever an earlier call applied. The meet and primary styles use StateListDrawables built from
 * a shape resource and recolored with BrandingManager colors, and each is kept in a field after it
 * is first created. The two border styles set a background resource directly. applyDefaultStyle is
 * the same as applyMeetStyle.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingStateButton extends Button {

    private StateListDrawable backgroundDrawable;
    private StateListDrawable primaryBackgroundDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void applyDefaultStyle() {
        applyMeetStyle();
    }

    public void applyMeetStyle() {
        setTextColor(BrandingManager.getInstance().getMeetForegroundColor());
        // backgroundDrawable holds the meet background and primaryBackgroundDrawable the primary
        // one. Each is built on first use of its style and reused afterwards.
        if (backgroundDrawable == null) {
            backgroundDrawable = createMeetStateDrawable(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void applyPrimaryStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
        if (primaryBackgroundDrawable == null) {
            primaryBackgroundDrawable = createPrimaryStateDrawable(R.drawable.bg_primary_button_normal);
        }
        super.setBackgroundDrawable(primaryBackgroundDrawable);
    }

    public void applyPrimaryBorderStyle() {
        // The border styles are not cached: they load the background resource on every call and
        // color only the text. This style uses the branding color and applyWhiteBorderStyle uses
        // the foreground color.
        setTextColor(BrandingManager.getInstance().getBrandingColor());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void applyWhiteBorderStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    private StateListDrawable createMeetStateDrawable(int normal) {
        // The resource must inflate to a GradientDrawable, or this cast throws ClassCastException.
        // Both entries come from the same resource id and take the meet color, and the pressed one
        // then gets alpha 150 of 255.
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(normal);
        normalDrawable.setColor(BrandingManager.getInstance().getMeetColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(normal);
        pressedDrawable.setColor(BrandingManager.getInstance().getMeetColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed-and-enabled is added before enabled-only because the first matching entry wins;
        // in the other order a pressed button would match the enabled entry and never show the
        // pressed look. A disabled button matches neither entry, so no background is drawn for it.
        stateListDrawable.addState(
                new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled
                },
                pressedDrawable);
        stateListDrawable.addState(
                new int[]{
                        android.R.attr.state_enabled
                },
                normalDrawable);
        return stateListDrawable;
    }

    private StateListDrawable createPrimaryStateDrawable(int normal) {
        // Built the same way as createMeetStateDrawable, but filled with the branding color
        // instead of the meet color.
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(normal);
        normalDrawable.setColor(BrandingManager.getInstance().getBrandingColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(normal);
        pressedDrawable.setColor(BrandingManager.getInstance().getBrandingColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled
                },
                pressedDrawable);
        stateListDrawable.addState(
                new int[]{
                        android.R.attr.state_enabled
                },
                normalDrawable);
        return stateListDrawable;
    }
}
