/*
 * Abstract base for table rows built on a LinearLayout. On the first construction it loads a
 * border color and two pairs of gradient colors into static fields that all cells share. Each
 * constructor then inflates the subclass's layout into the cell and calls initViews so the
 * subclass can look up its child views. The row's IndexPath decides which background drawable
 * drawBackground applies, and callers can store and read back an AccessoryListener.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.listener.AccessoryListener;

public abstract class TableCellView2 extends LinearLayout {
    protected AccessoryListener internalAccessoryListener;
    protected IndexPath indexPath;

    public static int[] defaultColors;
    public static int[] pressedColors;

    protected static int borderColor = Integer.MIN_VALUE;

    public TableCellView2(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;

        // Integer.MIN_VALUE marks the static colors as not yet loaded, so the resources are read
        // only once and every later cell reuses the same arrays.
        if (borderColor == Integer.MIN_VALUE) {
            // First time initialization from resources
            borderColor = resolveColor(R.color.cell_border);
            defaultColors = new int[] {
                    getResources().getColor(R.color.base_start_color_line_default),
                    getResources().getColor(R.color.base_end_color_line_default) };
            pressedColors = new int[] {
                    getResources().getColor(R.color.base_start_color_line_pressed),
                    getResources().getColor(R.color.base_end_color_line_pressed) };
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The layout is attached with this cell as its root, so the inflated views become its
            // children and findViewById can locate them in initViews.
            inflater.inflate(getLayoutId(), this);
        }

        // This runs inside the base constructor, before subclass field initializers run. Subclass
        // view fields must not have initializers, or those initializers would overwrite what
        // initViews assigned.
        initViews();
    }

    public void refreshBackground() {
        drawBackground(TableCellView.defaultColors, TableCellView.pressedColors);
    }

    public void drawBackground(int[] defaultColors, int[] pressedColors) {
        Drawable mDrawableNormal;

        // A single-row section, the last row and any middle row get the cell drawable. Only the
        // first row of a section with more than one row gets cell_top.
        if (indexPath.getRowCount() == 1) {
            mDrawableNormal = super.getResources().getDrawable(R.drawable.cell);
        } else if (indexPath.isFirstRow()) {
            if (pressedColors == null || pressedColors.length == 0) {
                mDrawableNormal = super.getResources().getDrawable(R.drawable.cell_top);
            } else {
                mDrawableNormal = super.getResources().getDrawable(R.drawable.cell_top);
            }
        } else if (indexPath.isLastRow()) {
            mDrawableNormal = super.getResources().getDrawable(R.drawable.cell);
        } else {
            mDrawableNormal = super.getResources().getDrawable(R.drawable.cell);
        }

        int bottomPadding = indexPath.isLastCell() ? 0 : 0;
        mDrawableNormal = new InsetDrawable(mDrawableNormal, 0, 0, 0, bottomPadding);
        setBackgroundDrawable(mDrawableNormal);
    }

    public AccessoryListener getInternalAccessoryListener() {
        return internalAccessoryListener;
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Reads a color resource through this cell's own Resources; the constructor uses it to load
     * borderColor during first initialization.
     */
    protected int resolveColor(int resId) {
        return getResources().getColor(resId);
    }

    public void setInternalAccessoryListener(AccessoryListener accessoryListener) {
        internalAccessoryListener = accessoryListener;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }
}
