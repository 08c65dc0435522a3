package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;

/**
 * A {@link android.support.v7.preference.Preference Preference} using
 * R.layout.layout_preference, with a branded title and an optional accessory view.
 */
public class IconTextPreference extends Preference {
    /**
     * Defaults to false, so the accessory stays hidden until setAccessoryVisible(true) is called.
     */
    private boolean accessoryVisible;

    public IconTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // The title goes through BrandingManager wording before it is set back.
        setTitle(BrandingManager.getInstance().applyWording(getTitle().toString()));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A layout without R.id.accessory is tolerated. GONE also removes the view's space from
        // the row.
        final View accessory = holder.findViewById(R.id.accessory);
        if (accessory != null) {
            accessory.setVisibility(accessoryVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets whether the accessory view should be visible.
     *
     * @param accessoryVisible <code>true</code> to make the accessory visible,
     *                         <code>false</code> otherwise.
     */
    public void setAccessoryVisible(boolean accessoryVisible) {
        // notifyChanged() is called only when the flag really changes, so repeating the same value does
        // nothing.
        if (this.accessoryVisible != accessoryVisible) {
            this.accessoryVisible = accessoryVisible;
            super.notifyChanged();
        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference);
    }
}
