package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * Called for clicks on a cell's accessory image, separately from clicks on the cell itself.
 */
public interface OnCellAccessoryClickListener {

    /**
     * Callback method to be invoked when the accessory of an item in this view has been clicked.
     * 
     * @param view The view that was clicked
     * @param indexPath The index path of the cell that was clicked.
     */
    public void onCellAccessoryClick(View view, IndexPath indexPath);
}
