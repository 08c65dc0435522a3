package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * The general table cell: an optional image, a title, an optional subtitle, an optional right
 * image, a check box that starts hidden, and the accessory.
 */
public class TableCellView extends AbstractCellView {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView rightImageView;
    private CheckBox checkBox;

    public TableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView = (ImageView) findViewById(R.id.image_view);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        rightImageView = (ImageView) findViewById(R.id.iv_right_image);
        checkBox = (CheckBox) findViewById(R.id.cb_cell_check);
        // Everything but the title waits for a value, so a plain cell shows only its title.
        imageView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_view;
    }

    /**
     * ViewGroup.setEnabled does not reach the children, so the texts and the check box follow.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * A null or empty subtitle hides the view.
     */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle2(String subtitle) {
        setSubtitle(subtitle);
    }

    /**
     * Resource id 0 hides the subtitle.
     */
    public void setSubtitle(int resId) {
        if (resId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resId);
        }
    }

    /**
     * Resource id 0 hides the image.
     */
    public void setImage(int resId) {
        setImageRes(imageView, resId);
    }

    /**
     * Resource id 0 hides the right image.
     */
    public void setRightImage(int resId) {
        setImageRes(rightImageView, resId);
    }

    /**
     * Shows the check box in the given state.
     */
    public void setChecked(boolean checked) {
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
    }

    private static void setImageRes(ImageView view, int resId) {
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resId);
        }
    }
}
