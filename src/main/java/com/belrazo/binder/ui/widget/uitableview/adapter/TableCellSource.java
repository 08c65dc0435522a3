package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.item.AccessoryCell;
import com.belrazo.binder.ui.widget.uitableview.item.BlankCell;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView2;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderCell;

/**
 * The data source of a sectioned table: how many groups and rows there are, the item model of each
 * header and cell, and the views that show them. Each hook falls back to the next one, so a
 * subclass overrides whichever level it needs: createHeader -> getHeaderItem -> createSectionCell,
 * getCellItem -> createCell, configureCell -> getCellView, getGroupCount -> getSectionCount,
 * getRowId -> getAccessoryId.
 */
public abstract class TableCellSource<T extends TableCellView2> {

    public int getGroupCount() {
        return getSectionCount();
    }

    public int getSectionCount() {
        return 1;
    }

    public abstract int getRowCount(int group);

    /**
     * The number of rows in the group of the given index path.
     */
    public int getIndexRowCount(IndexPath path) {
        return getRowCount(path.getGroup());
    }

    public BlankCell createHeader(Context context, IndexPath indexPath) {
        return getHeaderItem(context, indexPath);
    }

    public BlankCell getHeaderItem(Context context, IndexPath indexPath) {
        return createSectionCell(context, indexPath);
    }

    public BlankCell createSectionCell(Context context, IndexPath indexPath) {
        return new BlankCell();
    }

    public AccessoryCell getCellItem(Context context, IndexPath indexPath) {
        return createCell(context, indexPath);
    }

    public AccessoryCell createCell(Context context, IndexPath indexPath) {
        return new AccessoryCell();
    }

    /**
     * convertView is null or a header view that showed another header and may be reused.
     */
    public abstract TableHeaderCell getHeaderView(Context context, IndexPath indexPath, BlankCell cell, TableHeaderCell convertView);

    /**
     * convertView is null or a cell view that showed another cell and may be reused.
     */
    public abstract T getCellView(Context context, IndexPath indexPath, AccessoryCell cell, T convertView);

    public T configureCell(Context context, IndexPath indexPath, AccessoryCell cell, T convertView) {
        return getCellView(context, indexPath, cell, convertView);
    }

    /**
     * The accessory id of the cell item at the index path, -1 for a header or a missing item.
     */
    public int getAccessoryId(IndexPath indexPath) {
        if (indexPath == null || indexPath.isHeader()) {
            return -1;
        }
        AccessoryCell cell = getCellItem(null, indexPath);
        return cell == null ? -1 : cell.getAccessoryId();
    }

    public int getRowId(IndexPath indexPath) {
        return getAccessoryId(indexPath);
    }
}
