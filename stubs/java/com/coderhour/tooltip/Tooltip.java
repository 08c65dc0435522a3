// Stand-in for the com.coderhour.tooltip popup (unidentified, not served): a PopupWindow bubble placed above or below an anchor view or rectangle.
package com.coderhour.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class Tooltip extends PopupWindow {
    /** Shown under the anchor. */
    public static final int POSITION_BOTTOM = 1;
    /** Shown over the anchor. */
    public static final int POSITION_TOP = 4;

    private final FrameLayout bubble;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private int position = POSITION_TOP;
    private View anchorView;
    private RectF anchorRect;

    public Tooltip(View contentView, int width, int height) {
        super(width, height);
        Context context = contentView.getContext();
        bubble = new FrameLayout(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding, padding, padding);
        bubbleBackground.setCornerRadius(padding);
        bubbleBackground.setColor(Color.WHITE);
        bubble.setBackground(bubbleBackground);
        // callers build a new tooltip around the same content view once the old one is dropped
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        bubble.addView(contentView, new FrameLayout.LayoutParams(width, height));
        setContentView(bubble);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Tooltip setPosition(int position) {
        this.position = position;
        return this;
    }

    public Tooltip setAnchorView(View anchor) {
        this.anchorView = anchor;
        return this;
    }

    /** The anchor in window coordinates. */
    public Tooltip setAnchorRect(RectF rect) {
        this.anchorRect = rect;
        return this;
    }

    public Tooltip setBubbleColor(int color) {
        bubbleBackground.setColor(color);
        return this;
    }

    public Tooltip setBubbleColorRes(int colorRes) {
        return setBubbleColor(bubble.getContext().getResources().getColor(colorRes));
    }

    /** When true, a touch outside the bubble closes it. */
    public Tooltip setDismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
        return this;
    }

    public void show(View parent) {
        Rect anchor = new Rect();
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            anchor.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
        } else if (anchorRect != null) {
            anchorRect.round(anchor);
        } else {
            parent.getWindowVisibleDisplayFrame(anchor);
        }
        bubble.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
        int w = bubble.getMeasuredWidth();
        int h = bubble.getMeasuredHeight();
        int x = anchor.centerX() - w / 2;
        int y;
        boolean above = position == POSITION_TOP;
        // Flips to the other side when the chosen one has no room.
        if (above && anchor.top - h < 0) {
            above = false;
        } else if (!above && anchor.bottom + h > parent.getHeight()) {
            above = true;
        }
        y = above ? anchor.top - h : anchor.bottom;
        x = Math.max(0, Math.min(x, parent.getWidth() - w));
        y = Math.max(0, Math.min(y, parent.getHeight() - h));
        if (getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWidth(w);
        }
        if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setHeight(h);
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
