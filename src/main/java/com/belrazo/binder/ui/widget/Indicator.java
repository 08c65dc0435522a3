/*
 * Shows an icon with a numeric badge, inflated from a layout resource into this RelativeLayout
 * when it is constructed. Selection and enabled state go to the icon, and the badge hides itself
 * when the number is zero.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

public class Indicator extends RelativeLayout {

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Indicator(Context context) {
        super(context);
        initViews();
    }

    public void setIndicatorIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Zero hides the badge entirely; any other value, negative ones included, is shown as its
     * decimal text.
     */
    public void setNumber(int number) {
        numberView.setText(String.valueOf(number));
        if (number == 0) {
            numberView.setVisibility(GONE);
        } else {
            numberView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // iconView is null until initViews has run, and then the call reaches the layout itself;
        // afterwards only the icon receives the state.
        if (iconView != null) {
            iconView.setEnabled(enable);
        } else {
            super.setEnabled(enable);
        }
    }

    public void setTextColor(int color) {
        if (numberView != null) {
            numberView.setTextColor(color);
            // The badge background is applied again on every call, whatever color is passed.
            numberView.setBackgroundResource(R.drawable.badge_bg);
        }
    }

    @Override
    public void setSelected(boolean bSelected) {
        iconView.setSelected(bSelected);
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    private void initViews() {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // findViewById below searches this view's children, so the inflated layout must be added
        // before the two lookups.
        addView(getIndicatorView(), params);

        iconView = (ImageView) findViewById(R.id.iv_indicator);
        numberView = (TextView) findViewById(R.id.tv_number);
    }

    private View getIndicatorView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_indicator, null);
    }

    private ImageView iconView;
    private TextView numberView;
}
