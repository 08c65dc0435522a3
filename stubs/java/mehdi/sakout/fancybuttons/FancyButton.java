// Stand-in for FancyButton (com.github.medyo:fancybuttons, not served): a rounded button with an icon.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FancyButton extends LinearLayout {
    private final ImageView iconView;
    private final GradientDrawable background = new GradientDrawable();

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        background.setCornerRadius(1000f);
        setBackground(background);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setIconResource(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : GONE);
    }

    /** Fills the rounded shape instead of replacing it with a plain colour. */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
