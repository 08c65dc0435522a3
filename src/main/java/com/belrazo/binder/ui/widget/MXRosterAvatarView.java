/*
 * Places the presence indicator the way MXAvatarImageView does, but keeps the indicator's own size
 * instead of scaling it with the avatar.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * a view for holding an avatar
 */

public class MXRosterAvatarView extends MXAvatarImageView {
    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutIndicator() {
        int parent_width = super.getMeasuredWidth();
        int parent_height = super.getMeasuredHeight();
        int avatar_size = Math.min(parent_width, parent_height);

        if (indicatorView != null) {
            int radius = avatar_size / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();

            int radiusIndicator;
            // The drawable's intrinsic width is known before the indicator is measured, so the
            // margins are right on the first pass. With no drawable, the last measured width is
            // used.
            Drawable icon = indicatorView.getDrawable();
            if(icon != null){
                radiusIndicator = icon.getIntrinsicWidth() / 2;
            } else {
                radiusIndicator = indicatorView.getMeasuredWidth() / 2;
            }
            // For a 100 pixel avatar and a 20 pixel drawable, each margin is 50 - 35 - 10 = 5.
            int rightMargin = radius - (int) (radius * Math.cos(Math.PI / 4)) - radiusIndicator;
            int bottomMargin = radius - (int) (radius * Math.sin(Math.PI / 4)) - radiusIndicator;
            params.setMargins(0, 0, rightMargin, bottomMargin);
            // Setting the params back requests a new layout so the margins take effect.
            indicatorView.setLayoutParams(params);
        }
    }

    @Override
    public void setIndicatorVisible(boolean bShow) {
        if (indicatorView != null) {
            indicatorView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }
}
