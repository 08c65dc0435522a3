/*
 * View contract that receives the whole shelf list whenever the presenter builds or edits it.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.ShelfItem;

import java.util.List;

public interface ShelfView extends BaseView {

    void showShelves(List<ShelfItem> shelves);
}
