/*
 * Cell view that inflates table_cell_center_text and exposes its title, subtitle and image views.
 * initViews runs the parent's setup, then looks up the three views, and every accessor assumes
 * that has already happened. The subtitle setters hide the subtitle for empty text or resource 0,
 * so it takes no space in the row.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public class CenterTextCell extends AbstractCellView {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;

    /**
     * Ctor
     * 
     * @param context
     */
    public CenterTextCell(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the title follows the enabled state; the subtitle and image keep theirs.
        titleView.setEnabled(enabled);
    }

    /**
     * @return the title view
     */
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        // The parent's accessory lookup and background refresh run before this class's views are
        // found.
        super.initViews();
        this.imageView = (ImageView) findViewById(R.id.image_view);
        this.titleView = (TextView) findViewById(R.id.title);
        this.subtitleView = (TextView) findViewById(R.id.subtitle);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_center_text;
    }

    /**
     * @return The title of the cell
     */
    public String getTitle() {
        // toString turns a styled CharSequence into plain text, dropping any spans.
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * @param title The title to be displayed
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param titleResId The string resource ID of title
     */
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    /**
     * @return The subtitle of the cell
     */
    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        this.subtitleView.setTextColor(color);
    }

    /**
     * @param subtitle The subtitle string to be displayed
     */
    public void setSubtitle(String subtitle) {
        // isEmpty is true for both null and "", and a hidden view keeps its old text, so
        // getSubtitle still returns that text afterwards.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * @param subtitleResId The subtitle string resource ID to be displayed
     */
    public void setSubtitle(int subtitleResId) {
        // Resource 0 counts as no subtitle and hides the view, as the empty-text case does.
        if (subtitleResId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleResId);
        }
    }

    /**
     * Resource 0 hides the image view; any other id shows that drawable.
     */
    private void setImageViewRes(int res) {
        if (res == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(res);
        }
    }
}
