package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import android.support.v7.preference.PreferenceViewHolder;

/**
 * A {@link android.support.v7.preference.Preference Preference} using
 * R.layout.layout_pack_pref that shows the plan choice and the current plan text.
 */
public class PackPreference extends Preference {
    /**
     * Stored here and handed to the radio group in onBindViewHolder. A listener set later is not attached
     * until onBindViewHolder runs again.
     */
    private RadioGroup.OnCheckedChangeListener checkListener;
    private RadioGroup radioGroup;
    private TextView planText;
    private TextView limitationsText;
    /**
     * When true, every call to onBindViewHolder hides the radio group and the limitations text.
     */
    private boolean hideView = false;

    public boolean isHideView() {
        return hideView;
    }

    public void setHideView(boolean hideView) {
        this.hideView = hideView;
    }

    public PackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void setCheckListener(RadioGroup.OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    /**
     * Does nothing until onBindViewHolder has found the radio group.
     */
    public void checkRadioButton(int resId) {
        if (radioGroup != null) {
            radioGroup.check(resId);
        }
    }

    public void hideRadioGroupLayout() {
        if (radioGroup != null) {
            radioGroup.setVisibility(View.GONE);
        }

        if (radioGroup != null) {
            limitationsText.setVisibility(View.GONE);
        }


        if (radioGroup != null) {
            // Padding is given in dp and converted. At density 2.0, 12 dp is 24 px and 18 dp is 36
            // px.
            planText.setPadding(0, dpToPx(12), 0, dpToPx(18));
        }
    }

    /**
     * The int cast truncates, so at density 1.5, 18 dp gives 27 px and 13 dp gives 19 px.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        radioGroup = (RadioGroup) holder.findViewById(R.id.radio_group_pack);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(checkListener);
        }

        planText = (TextView) holder.findViewById(R.id.tv_your_plan);
        limitationsText = (TextView) holder.findViewById(R.id.tv_plan_limitations);

        if (isHideView()) {
            hideRadioGroupLayout();
        }
    }

    /**
     * Null or empty text keeps the current plan text. Nothing happens before onBindViewHolder has found the
     * view.
     */
    public void setPlanText(String text) {
        if (planText != null && !TextUtils.isEmpty(text)) {
            planText.setText(text);
        }
    }

    /**
     * Null or empty text hides the limitations line rather than showing an empty one.
     */
    public void setLimitationsText(String text) {
        if (limitationsText != null) {
            if (!TextUtils.isEmpty(text)) {
                limitationsText.setText(text);
                limitationsText.setVisibility(View.VISIBLE);
            } else {
                limitationsText.setVisibility(View.GONE);
            }

        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_pack_pref);
    }
}
