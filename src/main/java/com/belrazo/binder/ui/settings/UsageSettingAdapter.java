/*
 * Adds one special row type, 5, to the searchable menu adapter: a usage progress bar with a status
 * line. Every other type falls through to the base row, with extra padding added. newView inflates
 * the usage cell and keeps a reference to it, and bindView sends type 5 to bindUsageCell.
 * updateUsage writes an item's counts into that kept view, so it can also be called from outside
 * to refresh the cell without rebinding. It does nothing until a usage cell has been created.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.SearchableMenuAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;

public class UsageSettingAdapter extends SearchableMenuAdapter {

    private View usageCellView;

    public UsageSettingAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        int itemType = getItemViewType(position);
        View view;
        switch (itemType) {
            case 5:
                // usage cell
                view = createUsageCell(context, position);
                break;
            default:
                view = super.newView(context, position, parent, type);
                // Non-usage rows get the same padding on left and right and no top padding; types
                // 4 and 1 also get a bottom padding, all other types none.
                int linePadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
                int topPadding = 0;
                int bottomPadding = 0;
                if (itemType == 4 || itemType == 1) {
                    bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
                }
                view.setPadding(linePadding, topPadding, linePadding, bottomPadding);
                break;
        }
        return view;
    }

    private View createUsageCell(Context context, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_setting_usage_cell, null);
        // Only the most recently created usage cell is kept, so updateUsage always writes into
        // that one view.
        this.usageCellView = view;
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 5:
                bindUsageCell(view, context, position);
                break;
            default:
                super.bindView(view, context, position);
                break;
        }
    }

    private void bindUsageCell(View view, Context context, int position) {
        TransferProgress item = (TransferProgress) getItem(position);
        updateUsage(item);
    }

    public void updateUsage(TransferProgress item) {
        if (this.usageCellView != null) {
            ProgressBar pbUsuage = (ProgressBar) this.usageCellView.findViewById(R.id.pb_usage);
            pbUsuage.setProgress(item.getCompletedCount());
            TextView tvStatus = (TextView) this.usageCellView.findViewById(R.id.tv_description);
            // When no bytes are done, the status shows the unlimited text formatted with the total
            // bytes and the total count; the progress bar takes the completed count in either
            // case.
            if (item.getBytesDone() == 0) {
                String strStatus = BinderAppDelegate.getFormattedString(R.string.Unlimited_used_day_left_in_cycle, item.getBytesTotal(), item.getTotalCount());
                tvStatus.setText(strStatus);
            } else {
                long remainBytes = item.getBytesDone() - item.getBytesTotal();
            }
        }
    }
}
