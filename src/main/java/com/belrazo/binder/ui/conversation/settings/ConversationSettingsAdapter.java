/*
 * Customizes the parent table's cell rendering for conversation settings: the parent builds each
 * cell first, and then the row whose id is 9 gets a red title.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;

import com.belrazo.binder.ui.widget.uitableview.item.AccessoryCell;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

public class ConversationSettingsAdapter extends NotificationSettingsTable {

    public ConversationSettingsAdapter(ConversationSettingsDataProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    public TableCellView configureCell(Context context, IndexPath indexPath, AccessoryCell defaultCell, TableCellView reusingCellView) {
        TableCellView cellView = super.configureCell(context, indexPath, defaultCell, reusingCellView);

        int fieldId = super.getRowId(indexPath);
        // ConversationSettingsFragment2 sends clicks on row id 9 to onDeleteClick, so the red
        // color and that action belong to the same row.
        if (fieldId == 9) {
            cellView.getTitleView().setTextColor(Color.RED);
        }

        return cellView;
    }
}
