package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * Receives only the selected cell's index path; no view is passed.
 */
public interface OnCellSelectedListener {

    /**
     * Callback method to be invoked when an item in this view has been selected.
     * 
     * @param selectedIndexPath The {@link IndexPath} index path of the cell that was selected.
     */
    public void onCellSelected(IndexPath selectedIndexPath);

}
