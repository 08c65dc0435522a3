package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page position of the page detail screen ("3 / 10"), with a mark shown when the page belongs
 * to a page group. The whole view is clickable.
 */
public class PaginationView extends LinearLayout {

    private TextView textView;
    private View groupMark;

    public PaginationView(Context context) {
        super(context);
        init(context);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int size = (int) (8 * getResources().getDisplayMetrics().density);
        groupMark = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        groupMark.setBackground(dot);
        LayoutParams markParams = new LayoutParams(size, size);
        markParams.rightMargin = size;
        groupMark.setVisibility(GONE);
        addView(groupMark, markParams);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setGroupVisible(boolean visible) {
        groupMark.setVisibility(visible ? VISIBLE : GONE);
    }
}
