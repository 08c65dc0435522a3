/*
 * Lays out every row of a TableCellSource as a child of a vertical LinearLayout, with no scrolling
 * or view recycling. setAdapter wraps the source in a TableViewAdapter, subscribes to its change
 * notifications and builds one child per row. Later notifications rebind the existing children in
 * place, while reload rebuilds them all. Each child gets a click handler that holds its row
 * position, and a click turns that position into an IndexPath through the adapter.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.TableCellSource;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView2;

public class ListViewLayout extends LinearLayout {
    public ListViewLayout(Context context) {
        super(context);
        setVertical();
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVertical();
    }

    /**
     * Rebinds by passing each existing child as the convert view, and the returned view is
     * ignored, so an update shows only if the adapter writes into the view it is given. The loop
     * runs over the current children, not the adapter count, so rows added or removed since the
     * last build do not appear.
     */
    public void refreshCells() {
        if (adapter == null) {
            super.removeAllViews();
        } else {
            int count = super.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = super.getChildAt(i);
                if (v instanceof TableCellView2) {
                    adapter.getView(i, v, this);
                }
            }
        }
    }

    private void populateCells() {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View cell = adapter.getView(i, null, this);
            // Replaces any click listener the cell view already had.
            cell.setOnClickListener(new CellClickHandler(i));
            super.addView(cell);
        }
    }

    private void setVertical() {
        super.setOrientation(VERTICAL);
    }

    private class CellClickHandler implements OnClickListener {
        int position;

        public CellClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (cellClickListener != null && adapter != null) {
                IndexPath indexPath = adapter.getIndexPath(position);
                cellClickListener.onCellClick(view, indexPath);
            }
        }
    }

    public <T extends TableCellView2> void setAdapter(TableCellSource<T> tableViewAdapater) {
        if (adapter != null) {
            // Unsubscribing first stops the old adapter's notifications from rebinding this
            // layout's new cells.
            adapter.unregisterDataSetObserver(dataSetObserver);
        }

        adapter = new TableViewAdapter<T>(getContext(), tableViewAdapater);
        adapter.registerDataSetObserver(dataSetObserver);

        populateCells();
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCells();
        }

        @Override
        public void onInvalidated() {
            refreshCells();
        }
    };

    /**
     * Set the callback interface for cell click
     */
    public void setOnCellClickListener(OnCellClickListener tableCellListener) {
        this.cellClickListener = tableCellListener;
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every cell from the adapter, so added or removed rows show too.
     */
    public void reload() {
        if (adapter != null)
            populateCells();
    }

    private OnCellClickListener cellClickListener;
    private TableViewAdapter adapter;
}
