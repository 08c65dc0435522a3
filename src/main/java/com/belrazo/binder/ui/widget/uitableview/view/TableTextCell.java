/*
 * Row with a title, subtitle and description, inflated from table_cell_text_horizontal. Once
 * initViews has found the three TextViews, the setters write text and colors into them. The
 * subtitle and description are hidden when given no content, while the title's visibility is never
 * changed.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public class TableTextCell extends AbstractCellView {
    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;

    public TableTextCell(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling the row also enables or disables all three text views, so they
        // render in the matching state.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) this.findViewById(R.id.title);
        subtitleView = (TextView) this.findViewById(R.id.subtitle);
        descriptionView = (TextView) this.findViewById(R.id.description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        // An empty or null subtitle only hides the view and leaves its old text in place. For
        // example, after setSubtitle("A") and then setSubtitle(""), getSubtitle still returns "A".
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int resId) {
        // A resource id of 0 counts as no subtitle and hides the view, again without clearing its
        // earlier text.
        if (resId == 0) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(resId);
        }
    }

    public void setDescription(String desc) {
        // Follows the same rule as setSubtitle: a null or empty description hides the view and
        // keeps whatever text it held before.
        if (TextUtils.isEmpty(desc)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(desc);
        }
    }
}
