/*
 * Tints a CheckBox's box drawable with the branding color filter while the box is enabled and
 * checked, and clears the filter otherwise, which is the opposite condition from BrandingCheckBox.
 * The drawable is read through reflection from CompoundButton's mButtonDrawable field, located by
 * walking up the class chain. The tint is re-evaluated on attach and after every setChecked call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.util.Log;

import java.lang.reflect.Field;

public class BrandingCheckBox2 extends CheckBox {

    private static final String TAG = BrandingCheckBox2.class.getSimpleName();

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The enabled state is read only here and in setChecked, so the tint follows enabled
        // changes only when one of these runs again.
        updateButtonTint();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateButtonTint();
    }

    private void updateButtonTint() {
        try {
            Field field = findField(CompoundButton.class, "mButtonDrawable");
            field.setAccessible(true);
            Drawable drawable = (Drawable) field.get(this);
            if (drawable != null) {
                // For example, checked and enabled gets the branding filter, checked but disabled
                // gets null, and unchecked gets null whatever the enabled state.
                if (isEnabled() && isChecked()) {
                    drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    drawable.setColorFilter(null);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "refresh called with: ", e);
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared field
     * with the name, private fields included. Throws a RuntimeException when no class in the chain
     * declares it.
     */
    private Field findField(Class<?> clazz, String fieldName) {
        Class<?> tmpClass = clazz;
        do {
            try {
                return tmpClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
            tmpClass = tmpClass.getSuperclass();
        } while (tmpClass != null);

        throw new RuntimeException("Field '" + fieldName
                + "' not found on class " + clazz);
    }
}
