/*
 * Presenter contract for the floating meeting view, which takes no model data.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.Presenter;

public interface FloatPresenter extends Presenter<FloatView, Void> {

}
