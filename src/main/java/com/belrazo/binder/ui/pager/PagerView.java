package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The view definition, it will provide the visual methods
 * to render the interface and will receive user actions,
 * and show errors.
 *
 */

public interface PagerView {

    /**
     * The presenter calls this right after setListItems, so the page is already listed.
     */
    void scrollToPage(EntityBase page);

    interface OnPageActionListener {
        void onCorePageSelected(int position);

        void onPagerEmpty();
    }

    <T> void removeItems(List<T> removedObjs);

    <T> void addItems(List<T> addedObjs);

    <T> void updateItems(List<T> updatedObjs);

    void showLoading();

    void hideLoading();

    void refresh();

    /**
     * Replaces the whole list. The add, update and remove methods receive file or page lists from
     * the presenter.
     */
    void setListItems(List<EntityBase> response);
}
