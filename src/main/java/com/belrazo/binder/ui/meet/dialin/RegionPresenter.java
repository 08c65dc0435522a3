/*
 * Presenter contract for the region list; adds nothing to the base Presenter.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.Presenter;

public interface RegionPresenter extends Presenter<RegionView, Void> {
}
