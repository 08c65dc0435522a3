/*
 * Callbacks through which the plan presenter hands fetched plan data to its screen.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.BaseView;

import org.json.JSONObject;

public interface PlanView extends BaseView {
    void showPlans(JSONObject pack);

    void selectPlan(String title);

    void showPlanName(String title);
}
