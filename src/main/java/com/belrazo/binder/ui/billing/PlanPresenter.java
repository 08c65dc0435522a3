package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;

/**
 * The plan arguments are org type codes such as "belrazo-business-free".
 */
public interface PlanPresenter extends Presenter<BillingView, Void> {
    public void selectPlan(String plan);
    public void requestMoreInfo();
    public void requestUpgrade();
}
