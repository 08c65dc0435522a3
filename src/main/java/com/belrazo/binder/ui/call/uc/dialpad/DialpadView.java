package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dial pad's header above the keys; the layout fills it.
 */
public class DialpadView extends LinearLayout {

    public DialpadView(Context context) {
        super(context);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
