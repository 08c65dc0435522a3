package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.R;

/**
 * Indeterminate spinner shown while something loads or records.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.MXProgressBar);
        setIndeterminate(true);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
