/*
 * Presenter contract that pairs a PageGroupView with the BinderFile whose pages it shows.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.Presenter;

public interface PageGroupPresenter extends Presenter<PageGroupView, BinderFile> {
}
