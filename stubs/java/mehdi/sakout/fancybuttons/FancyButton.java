// Stand-in for FancyButton (com.github.medyo:fancybuttons, not served): a rounded button with an icon and a text.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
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
        textView = new TextView(context);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        background.setCornerRadius(1000f);
        setBackground(background);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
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
