/*
 * Presenter contract for the shelf screen, adding the binder to be recategorized.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface ShelfPresenter extends Presenter<ShelfView, Void> {
    void setTargetBinder(Userboard binder);
}
