package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;

/**
 * used to get pack details
 */
public interface PlanPresenter2 extends Presenter<PlanView, Void> {
}
