package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a divider under each row of a RecyclerView for which the filter, if any, agrees. Without a
 * divider drawable a 1 px light grey line is drawn.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerFilter {
        boolean shouldDrawDivider(RecyclerView parent, int position, long id);
    }

    private Drawable divider;
    private DividerFilter filter;

    /**
     * Uses the theme's list divider.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        if (context != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        setDivider(divider);
    }

    public DividerItemDecoration(Drawable divider) {
        setDivider(divider);
    }

    private void setDivider(Drawable drawable) {
        divider = drawable != null ? drawable : new ColorDrawable(0xFFDDDDDD);
    }

    public void setVisibilityFilter(DividerFilter filter) {
        this.filter = filter;
    }

    private int getDividerHeight() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private boolean shouldDraw(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return filter == null || filter.shouldDrawDivider(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, shouldDraw(parent, view) ? getDividerHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!shouldDraw(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + getDividerHeight());
            divider.draw(c);
        }
    }
}
