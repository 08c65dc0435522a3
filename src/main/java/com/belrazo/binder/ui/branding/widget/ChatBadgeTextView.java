/*
 * Shows a badge label in white and fills its background shape with one of two colors each time the
 * view is attached to a window. A feature flag picks the color: the branding color when chat
 * bubble branding is on, otherwise the default primary color. The constructors only forward to
 * TextView, so all of the coloring happens at attach time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.feature2.FeatureFlags;

public class ChatBadgeTextView extends TextView {
    public ChatBadgeTextView(Context context) {
        super(context);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ChatBadgeTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        // The background must already be a GradientDrawable, set in layout or style. Any other
        // drawable type makes this cast throw, and with no background the setColor call below
        // throws.
        GradientDrawable myGrad = (GradientDrawable) getBackground();
        myGrad.setColor(FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)
                ? BrandingManager.getInstance().getBrandingColor()
                : BinderAppDelegate.getColor(R.color.def_primary_color));
    }
}
