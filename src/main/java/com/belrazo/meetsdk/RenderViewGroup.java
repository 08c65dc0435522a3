package com.belrazo.meetsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view a video stream renders into. The video engine adds its surfaces as children, and each
 * child fills this view.
 */
public class RenderViewGroup extends ViewGroup {

    public RenderViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }
}
