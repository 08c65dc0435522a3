/*
 * Presenter for one result tab; it has no model, hence Void.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.Presenter;

public interface BinderSearchResultPresenter extends Presenter<BinderSearchResultView, Void> {
}
