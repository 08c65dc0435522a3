/*
 * Callbacks the billing presenter uses to show plan data, upgrade prompts and the result of a
 * more-info request; progress methods come from BaseView.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.BaseView;

import org.json.JSONObject;

public interface BillingView extends BaseView {
    void showPlanPackage(JSONObject planPackage);

    void showPlanCode(String planCode);

    void showBusinessPro(boolean result);

    void showCurrentPlan(String planCode);

    void showFreePlanPrompt();

    void showProPlanPrompt();

    void onPlanInfoLoaded();

    void onSendSuccess();

    void onSendError();
}
