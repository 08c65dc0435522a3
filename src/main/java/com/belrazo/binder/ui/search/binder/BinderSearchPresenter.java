/*
 * Presenter for the binder search screen: bound to a Binder2, it runs keyword searches.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.base.Presenter;

public interface BinderSearchPresenter extends Presenter<BinderSearchView, Binder2> {
    void search(String keyword);
}
