package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.InvertedTextProgressbar;
import android.support.v7.preference.PreferenceViewHolder;

public class ProgressPreference extends Preference {
    /**
     * Progress, total and unit are kept here and applied only in onBindViewHolder, so values set before the
     * views exist are not lost.
     */
    private long progressValue;
    private long totalValue;
    private int unitResId;
    private InvertedTextProgressbar progressBar;
    private TextView unitText;

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        progressBar = (InvertedTextProgressbar) holder.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setMaxProgress(totalValue);
            // The bar runs from 0 to totalValue. Callers pass (0, 0) for an empty bar shown as
            // Unlimited.
            progressBar.setMinProgress(0);
            progressBar.getTextPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.getTextInvertedPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.setProgress(progressValue);
        }

        unitText = (TextView) holder.findViewById(R.id.tv_unit);
        if (unitText != null) {
            if (unitResId != 0) {
                unitText.setText(unitResId);
            }

            // A unit of 0 means no unit. The text is left as is and the view is INVISIBLE, which
            // still keeps its space.
            unitText.setVisibility(unitResId != 0?View.VISIBLE:View.INVISIBLE);
        }
    }


    public void setUnitText(int resId) {
        this.unitResId = resId;
        super.notifyChanged();
    }

    /**
     * current and total share the caller's unit, such as days or minutes. Both are applied in
     * onBindViewHolder.
     */
    public void setProgress(long current, long total) {
        this.progressValue = current;
        this.totalValue = total;
        notifyChanged();

    }


    /**
     * The value, such as a count or "Unlimited", goes in the summary.
     */
    public void setValueText(String text) {
        super.setSummary(text);
    }

    /**
     * Replaces the title, for example with what the value counts.
     */
    public void setSummaryText(String text) {
        super.setTitle(text);
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_progress_pref);
    }
}
