/*
 * Builds and drives the notification section of the settings table. reload adds two rows that
 * exclude each other, All Activities with ID 3 and Nothing with ID 4, under a header titled for
 * group 0. configureCell shows a check mark only on the checked row and wires checkbox changes
 * back to onCheckedChanged. selectAllActivities keeps the two rows in step and passes the result
 * to the data provider as the send-notification-off flag; the fragment also calls it when a board
 * arrives or a row is clicked.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryCell;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.item.BlankCell;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

import java.util.ArrayList;

public class NotificationSettingsTable extends BinderSettingsAdapter implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Created in reload and kept so selectAllActivities can toggle them; both are null until
     * reload has run.
     */
    private AccessoryCell allActivitiesCell;
    private AccessoryCell nothingCell;

    /**
     * setCanWrite changes these two cells only when they are set.
     */
    private AccessoryCell firstEditableCell;

    private AccessoryCell secondEditableCell;

    public NotificationSettingsTable(ConversationSettingsDataProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    public void reload() {
        // Each call appends both cells to rowList (created on first use) and adds rowList as a
        // section; the IDs 3 and 4 set below are what getRowId returns and what the fragment
        // switches on.
        if (rowList == null)
            rowList = new ArrayList<>();

        allActivitiesCell = new AccessoryCell();
        allActivitiesCell.setAccessory(AccessoryType.NONE);
        allActivitiesCell.setTitleResId(R.string.All_Activities);
        allActivitiesCell.setAccessoryId(3);
        rowList.add(allActivitiesCell);

        nothingCell = new AccessoryCell();
        nothingCell.setAccessory(AccessoryType.NONE);
        nothingCell.setTitleResId(R.string.Nothing);
        nothingCell.setAccessoryId(4);
        rowList.add(nothingCell);

        sections.add(rowList);
    }

    @Override
    public void setCanWrite(boolean canWrite) {
        // With write access each cell is enabled and shows a disclosure arrow; without it the cell
        // is disabled and shows no accessory.
        if (firstEditableCell != null) {
            firstEditableCell.setEnabled(canWrite);
            firstEditableCell.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        if (secondEditableCell != null) {
            secondEditableCell.setEnabled(canWrite);
            secondEditableCell.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    @Override
    public BlankCell createHeader(Context context, IndexPath indexPath) {
        BlankCell cell = new BlankCell();
        // Only group 0 gets a title; any other group gets an untitled blank header.
        if (indexPath.getGroup() == 0) {
            cell.setTitle(BinderAppDelegate.getBrandedString(R.string.SEND_ME_NOTIFICATIONS_FOR));
        }
        return cell;
    }

    @Override
    public TableCellView configureCell(Context context, IndexPath indexPath, AccessoryCell cell, TableCellView cellView) {

        cellView = super.configureCell(context, indexPath, cell, cellView);
        // The view takes its enabled state from the model cell after the base class has configured
        // it.
        cellView.setEnabled(cell.isEnabled());

        int accessoryId = super.getRowId(indexPath);
        switch (accessoryId) {
            case 3: // all activities
                // The IndexPath tag lets onCheckedChanged find the row; the checkbox serves as a
                // check mark, visible only on the checked row and hidden otherwise.
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                if (cell.isChecked()) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 4: // nothing
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                if (cell.isChecked()) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 8:
                // Row 8 gets a red title.
                cellView.getTitleView().setTextColor(Color.RED);
                break;
            case 10:
                // Row 10 shows a real checkbox that mirrors the cell's checked state.
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(cell.isChecked());
                break;

        }

        return cellView;
    }

    public void selectAllActivities(boolean checked) {
        // Keeps exactly one of the two rows checked. Example: with Nothing checked, a call with
        // true checks All Activities, unchecks Nothing and sends setSendNotificationOff(false); a
        // second call with true returns early without reaching the provider. If reload has not run
        // yet, the provider is still updated.
        if (allActivitiesCell != null && nothingCell != null) {
            if (checked && allActivitiesCell.isChecked()) {
                return;
            }

            if (!checked && nothingCell.isChecked()) {
                return;
            }

            allActivitiesCell.setChecked(checked);
            nothingCell.setChecked(!checked);
        }

        dataProvider.setSendNotificationOff(!checked);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is set in configureCell; only row 3 reacts, so unchecking its box calls
        // selectAllActivities(false) and selects Nothing.
        IndexPath indexPath = (IndexPath) buttonView.getTag();
        int accessoryId = getRowId(indexPath);

        switch (accessoryId) {
            case 3:
                selectAllActivities(isChecked);
                break;
        }
    }
}
