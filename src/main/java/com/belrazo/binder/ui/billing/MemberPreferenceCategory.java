/*
 * Category header that swaps the default category layout for layout_preference_category. Its only
 * constructor takes attributes, as used when inflating from preference XML.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrazo.binder.R;

public class MemberPreferenceCategory extends PreferenceCategory {
    public MemberPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }


    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference_category);
    }
}
