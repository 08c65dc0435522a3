package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of a to-do feed row: a spacer above either the action text ("Completed a to-do") or the
 * comment text, whichever was set last.
 */
public class TodoActionContent extends LinearLayout {
    private View spacer;
    private TextView actionView;
    private TextView commentView;

    public TodoActionContent(Context context) {
        super(context);
        init(context);
    }

    public TodoActionContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        spacer = new View(context);
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (8 * getResources().getDisplayMetrics().density)));
        actionView = new TextView(context);
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        commentView = new TextView(context);
        commentView.setVisibility(GONE);
        addView(commentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSpacerVisible(boolean visible) {
        spacer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAction(String action) {
        actionView.setText(action);
        showAction(true);
    }

    public void setAction(int resId) {
        actionView.setText(resId);
        showAction(true);
    }

    public void setComment(String comment) {
        commentView.setText(comment);
        showAction(false);
    }

    private void showAction(boolean action) {
        actionView.setVisibility(action ? VISIBLE : GONE);
        commentView.setVisibility(action ? GONE : VISIBLE);
    }

    public void setTextColor(int color) {
        actionView.setTextColor(color);
        commentView.setTextColor(color);
    }
}
