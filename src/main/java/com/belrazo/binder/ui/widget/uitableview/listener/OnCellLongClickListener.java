/*
 * Callback given the IndexPath of a long-pressed cell, returning a boolean.
 */
package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public interface OnCellLongClickListener {

    public boolean onCellLongClick(IndexPath indexPath);
}
