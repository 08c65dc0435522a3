/*
 * Fetches the user's profile details through the MyProfileInteractorImpl singleton when a view is
 * attached. On success it hands the response to the view in the order showPlans, selectPlan,
 * showPlanName, passing the interactor's title as the org type. Errors are only logged. detachView
 * clears the view, so a later response is logged but not delivered.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import org.json.JSONObject;

public class PlanPresenterImpl implements PlanPresenter2 {
    private static final String TAG = PlanPresenterImpl.class.getSimpleName();
    private PlanView view;

    @Override
    public void bindModel(Void data) {
    }

    @Override
    public void attachView(PlanView view) {
        // The view is stored before the request so the callback can reach it.
        this.view = view;
        MyProfileInteractorImpl.getInstance().fetchDetails(new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Log.i(TAG, "fetchPlanPackage(), response={}", response);
                // The request may finish after detachView, so the view is checked first.
                if (PlanPresenterImpl.this.view != null) {
                    // showPlans runs first so the view's plan data is filled before selectPlan
                    // checks a radio button that reads it.
                    PlanPresenterImpl.this.view.showPlans(response);
                    PlanPresenterImpl.this.view.selectPlan(MyProfileInteractorImpl.getInstance().getTitle());
                    PlanPresenterImpl.this.view.showPlanName(MyProfileInteractorImpl.getInstance().getTitle());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {

    }

}
