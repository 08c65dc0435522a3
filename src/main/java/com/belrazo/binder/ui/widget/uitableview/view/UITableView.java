package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.adapter.TableCellSource;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;

/**
 * A scrolling sectioned table: a ListView showing the header and cell rows of a
 * {@link TableCellSource}, with cell clicks reported by index path.
 */
public class UITableView extends ListView {
    private TableViewAdapter<?> tableAdapter;
    private OnCellClickListener cellClickListener;

    public UITableView(Context context) {
        super(context);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends TableCellView2> void setAdapter(TableCellSource<T> source) {
        TableViewAdapter<T> adapter = new TableViewAdapter<T>(getContext(), source);
        adapter.setOnCellClickListener(cellClickListener);
        tableAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
        if (tableAdapter != null) {
            tableAdapter.setOnCellClickListener(cellClickListener);
        }
    }

    /**
     * Asks the source again for its groups, rows and cells.
     */
    public void reloadData() {
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
    }
}
