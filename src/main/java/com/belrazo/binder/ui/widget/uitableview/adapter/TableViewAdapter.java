package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.view.AbstractCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView2;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderCell;

/**
 * Flattens a {@link TableCellSource} into list positions: each group is one header row followed by
 * its cell rows.
 */
public class TableViewAdapter<T extends TableCellView2> extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CELL = 1;

    private final Context context;
    private final TableCellSource<T> source;
    private OnCellClickListener cellClickListener;

    public TableViewAdapter(Context context, TableCellSource<T> source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Cells that handle their own clicks report them to this listener.
     */
    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    @Override
    public int getCount() {
        int count = 0;
        int groupCount = source.getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            count += 1 + source.getIndexRowCount(new IndexPath(count, group, groupCount));
        }
        return count;
    }

    /**
     * The index path of a list position, or null past the end.
     */
    public IndexPath getIndexPath(int position) {
        int start = 0;
        int groupCount = source.getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            IndexPath header = new IndexPath(start, group, groupCount);
            if (position == start) {
                return header;
            }
            int rowCount = source.getIndexRowCount(header);
            int row = position - start - 1;
            if (row < rowCount) {
                return new IndexPath(position, group, row, groupCount, rowCount);
            }
            start += 1 + rowCount;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        IndexPath indexPath = getIndexPath(position);
        if (indexPath == null) {
            return null;
        }
        return indexPath.isHeader() ? source.createHeader(context, indexPath) : source.getCellItem(context, indexPath);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IndexPath indexPath = getIndexPath(position);
        return indexPath != null && indexPath.isHeader() ? TYPE_HEADER : TYPE_CELL;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_CELL;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = getIndexPath(position);
        TableCellView2 view;
        if (indexPath.isHeader()) {
            TableHeaderCell reuse = convertView instanceof TableHeaderCell ? (TableHeaderCell) convertView : null;
            view = source.getHeaderView(context, indexPath, source.createHeader(context, indexPath), reuse);
        } else {
            T reuse = convertView instanceof TableCellView2 && !(convertView instanceof TableHeaderCell) ? (T) convertView : null;
            view = source.configureCell(context, indexPath, source.getCellItem(context, indexPath), reuse);
            if (view instanceof AbstractCellView && cellClickListener != null) {
                ((AbstractCellView) view).setOnCellClickListener(cellClickListener);
            }
        }
        // A reused view still holds the path of the row it showed before.
        if (view.getIndexPath() != indexPath) {
            view.setIndexPath(indexPath);
        }
        return view;
    }
}
