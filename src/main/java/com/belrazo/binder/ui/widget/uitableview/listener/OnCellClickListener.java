package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * Receives clicks on a whole cell, with the clicked view and that cell's index path.
 */
public interface OnCellClickListener {

    /**
     * Callback method to be invoked when an item in this view has been clicked.
     *
     * @param view The view that was clicked
     * @param indexPath The {@link IndexPath} index path of the cells that was clicked.
     */
    public void onCellClick(View view, IndexPath indexPath);
}
