/*
 * Presenter contract for the top-level search screen, adding keyword search.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.Presenter;

public interface GlobalSearchScreenPresenter extends Presenter<GlobalSearchView2, Void> {
    void search(String keyword);
}
