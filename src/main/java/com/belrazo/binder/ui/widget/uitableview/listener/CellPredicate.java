/*
 * Tests an IndexPath and returns true when that cell matches.
 */
package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public interface CellPredicate {

    public boolean test(IndexPath indexPath);
}
