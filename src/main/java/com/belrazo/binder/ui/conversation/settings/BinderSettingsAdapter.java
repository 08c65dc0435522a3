/*
 * Supplies the rows of a grouped settings table. The constructor builds one section whose rows
 * depend on checks. It adds a Category row when the data provider is not a conversation and the
 * show_binder_category flag is on, and an email address row when FeatureChecks allows the file
 * share space. getAccessoryId and getCellItem map an IndexPath's group and row into sections.
 * getCellView fills a new or recycled TableCellView from that row's AccessoryCell, with extra
 * steps chosen by accessory id. setCategoryName stores the text the Category row shows as its
 * subtitle.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableCellSource;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryCell;
import com.belrazo.binder.ui.widget.uitableview.item.BlankCell;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversations Settings List Adapter to fill the Section and Row data
 */
public class BinderSettingsAdapter extends TableCellSource<TableCellView> {
    /**
     * One inner list per group, so an IndexPath's group and row index straight into it.
     */
    protected List<List<AccessoryCell>> sections = new ArrayList<List<AccessoryCell>>();
    protected ConversationSettingsDataProvider dataProvider;
    /**
     * Null when the Category row was not built; setCategoryName checks for this.
     */
    private AccessoryCell categoryItem;
    private AccessoryCell emailItem;
    protected List<AccessoryCell> categoryRows;
    protected List<AccessoryCell> rowList;
    /**
     * reload runs before buildRows, so an override of reload still sees sections empty.
     */
    public BinderSettingsAdapter(ConversationSettingsDataProvider dp) {
        dataProvider = dp;
        reload();
        buildRows();
    }

    public void setCanWrite(boolean canWrite) {
    }

    public void reload() {
    }

    private void buildRows() {
        categoryRows = new ArrayList<>();
        if (!dataProvider.isConversation() && FeatureFlags.getInstance().isEnabled(R.bool.show_binder_category)) {
            categoryItem = new AccessoryCell();
            // Id 2 selects the case in getCellView that shows this row's subtitle.
            categoryItem.setAccessoryId(2);
            categoryItem.setTitleResId(R.string.Category);
            categoryRows.add(categoryItem);
        }

        if (FeatureChecks.isFileShareSpaceAllowed()) {
            emailItem = new AccessoryCell();
            emailItem.setAccessoryId(11);
            emailItem.setTitleResId(R.string.Binder_Email_Address);
            categoryRows.add(emailItem);
        }
        // Added even when both checks fail, which gives one group with zero rows.
        sections.add(categoryRows);
    }

    @Override
    public int getAccessoryId(IndexPath indexPath) {
        // Null paths, headers and empty groups give -1. Otherwise group and row must be in range,
        // since List.get throws.
        if (null == indexPath || indexPath.isHeader()) {
            return -1;
        }

        int groupIndex = indexPath.getGroup();
        int index = indexPath.getRow();

        List<AccessoryCell> rows = sections.get(groupIndex);
        if (null == rows || rows.isEmpty()) {
            return -1;
        }

        return rows.get(index).getAccessoryId();
    }

    /**
     * Same lookup as getAccessoryId, but returns the cell, or null in the same cases.
     */
    private AccessoryCell getCellItem(IndexPath indexPath) {
        if (null == indexPath || indexPath.isHeader()) {
            return null;
        }

        int groupIndex = indexPath.getGroup();
        int index = indexPath.getRow();

        List<AccessoryCell> rows = sections.get(groupIndex);
        if (null == rows || rows.isEmpty()) {
            return null;
        }

        return rows.get(index);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getRowCount(int groupIndex) {
        List<AccessoryCell> rows = sections.get(groupIndex);
        return null == rows ? 0 : rows.size();
    }

    @Override
    public BlankCell getHeaderItem(Context context, IndexPath indexPath) {
        // A new BlankCell is returned for every group; nothing is set on it here.
        final BlankCell headerInfo = new BlankCell();

        if (indexPath.getGroup() == 0) {
        }

        return headerInfo;
    }

    @Override
    public AccessoryCell getCellItem(Context context, IndexPath indexPath) {
        return getCellItem(indexPath);
    }

    @Override
    public TableHeaderCell getHeaderView(Context context, IndexPath indexPath, BlankCell data, TableHeaderCell convertView) {
        final TableHeaderCell headerView;

        if (null == convertView) {
            headerView = new TableHeaderCell(context, indexPath);
        } else {
            headerView = convertView;
        }
        // Title color and size are set on every bind, whether the view is recycled or not.
        headerView.setTitle(data.getTitle());

        headerView.getTitleView().setTextColor(BinderAppDelegate.getColor(R.color.mxCommon4));
        headerView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, BinderAppDelegate.getDimensionPixelSize(R.dimen.settings_text_size_small));

        return headerView;
    }

    @Override
    public TableCellView getCellView(Context context, IndexPath indexPath, AccessoryCell data, TableCellView convertView) {
        // The id comes from sections, not from data, so both must describe the same row.
        final int nAccessoryId = getAccessoryId(indexPath);

        final TableCellView cellView;
        if (null == convertView) {
            cellView =  new TableCellView(context, indexPath);
        } else {
            cellView = convertView;
        }
        int titleResId = data.getTitleResId();
        // Title, subtitle and right image are written only when hasChanged() is true; otherwise
        // the view keeps what it last showed. A nonzero title resource wins over the plain title.
        if (data.hasChanged()) {
            if (titleResId != 0) {
                cellView.setTitle(titleResId);
            } else {
                cellView.setTitle(data.getTitle());
            }
            cellView.setSubtitle(data.getDetailResId());
            // The description doubles as the right image source: empty clears the image, otherwise
            // ImageLoader loads it as a thumbnail.
            if(TextUtils.isEmpty(data.getDescription())) {
                cellView.setRightImage(0);
            } else {
                cellView.getRightImageView().setVisibility(View.VISIBLE);
                ImageLoader.loadThumbnailWithTeam(cellView.getRightImageView(), data.getDescription(), false);
            }
        }
        switch (nAccessoryId) {
            // With no description, a built-in thumb is chosen by isOwnerCapEnabled; otherwise the
            // image is loaded from the hint.
            case 1:
                cellView.setSubtitle2(data.getSubtitle());
                if (TextUtils.isEmpty(data.getDescription())) {
                    cellView.setImage(dataProvider.isOwnerCapEnabled() ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image);
                } else {
                    cellView.getRightImageView().setVisibility(View.VISIBLE);
                    ImageLoader.loadThumbnailWithTeam(cellView.getImageView(), data.getHint(), dataProvider.isOwnerCapEnabled());
                }
                break;
            case 2:
                cellView.setSubtitle(categoryItem.getSubtitle());
                break;
        }

        // The accessory and text styling apply on every bind, whatever hasChanged() says.
        cellView.setAccessory(data.getAccessory());

        cellView.getTitleView().setTextColor(BinderAppDelegate.getColor(R.color.mxCommon9));
        cellView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, BinderAppDelegate.getDimensionPixelSize(R.dimen.settings_text_size_medium));

        cellView.getSubtitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, BinderAppDelegate.getDimensionPixelSize(R.dimen.settings_text_size_medium));

        return cellView;
    }

    public void setCategoryName(String categoryName) {
        if (categoryItem != null) {
            // Does nothing without a Category row; the new subtitle shows at the next getCellView
            // for that row.
            categoryItem.setSubtitle(categoryName);
        }
    }
}
