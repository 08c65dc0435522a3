/*
 * Brands a RadioButton in three ways. The text takes the branding color when checked and the
 * clr_slide_text color when not. Compound drawables get the branding or the default color filter
 * depending on the checked state. Non-empty text is passed through BrandingManager.applyWording on
 * attach. Colors are re-applied on attach and after every setChecked.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingRadioButton extends RadioButton {

    /**
     * Created on the first updateTextColor call and reused afterwards, so it keeps the branding
     * color read at that moment.
     */
    private ColorStateList textColors;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateTextColor();

        updateCompoundDrawableColors();

        // Empty or null text is skipped, so applyWording only receives real strings.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().applyWording(getText().toString()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateTextColor();

        updateCompoundDrawableColors();
    }

    private void updateTextColor() {
        if (textColors == null) {
            textColors = createTextColorList(BinderAppDelegate.getColor(R.color.clr_slide_text), BrandingManager.getInstance().getBrandingColor());
        }
        // The ColorStateList itself picks the color for the current checked state, so setting it
        // again after setChecked keeps the same list.
        super.setTextColor(textColors);
    }

    private void updateCompoundDrawableColors() {
        // The four slots are left, top, right and bottom. Each one is checked for array length and
        // for null separately, so a missing drawable is skipped without affecting the others.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables != null) {
            ColorFilter filter = BrandingManager.getInstance().getBrandingColorFilter();
            ColorFilter uncheckedFilter = BrandingManager.getInstance().getDefaultColorFilter();
            if (drawables != null && drawables.length > 0 && drawables[0] != null) {
                drawables[0].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if (drawables != null && drawables.length > 1 && drawables[1] != null) {
                drawables[1].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if (drawables != null && drawables.length > 2 && drawables[2] != null) {
                drawables[2].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
            if (drawables != null && drawables.length > 3 && drawables[3] != null) {
                drawables[3].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
            }
        }
    }

    private ColorStateList createTextColorList(int normal, int checked) {
        int[] colors = new int[]{normal, checked};
        int[][] states = new int[2][];
        // A negative attribute in a state set means the state must be absent, so states[0] matches
        // unchecked and states[1] matches checked. For example, a checked button resolves to
        // colors[1], the branding color.
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_checked};
        return new ColorStateList(states, colors);
    }

}
