/*
 * Composite call button whose icon, label and background dim together through a multiply color
 * filter when it is disabled. The children are looked up in onFinishInflate, so setText, setIcon
 * and setEnabled need the layout inflated first.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

public class CallButton extends FrameLayout {

    /**
     * Static, so all instances share one value; each inflate reloads it from resources.
     */
    private static int disabledColor;

    private ImageView icon;
    private TextView label;
    private View background;

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        icon = (ImageView) super.findViewById(R.id.image1);
        label = (TextView) super.findViewById(R.id.text1);
        background = super.findViewById(R.id.background);
    }

    public void setText(int id) {
        label.setText(id);
    }

    public void setIcon(int id) {
        icon.setImageResource(id);
    }

    /**
     * Multiplying by the disabled color darkens the background and icon, and a null filter
     * restores them. A background with no drawable is skipped.
     */
    @Override
    public void setEnabled(boolean enabled) {
        Drawable bgdrawable = background.getBackground();
        if (bgdrawable != null) {
            if (enabled)
                bgdrawable.setColorFilter(null);
            else
                bgdrawable.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }
        if (enabled)
            icon.setColorFilter(null);
        else
            icon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        label.setEnabled(enabled);
        super.setEnabled(enabled);
    }

}
