package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * Receives clicks and long clicks on a cell's accessory image, with the cell's index path.
 */
public interface AccessoryListener {

    public void onAccessoryClick(View view, IndexPath indexPath);

    public boolean onAccessoryLongClick(View view, IndexPath indexPath);
}
