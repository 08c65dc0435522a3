/*
 * Drives the billing plan screen by loading plan details from the profile interactor singleton
 * into an attached BillingView, and by choosing which upgrade prompt to show when a plan is
 * picked. bindModel registers this presenter as a listener on the interactor, so later onChanged
 * notifications refetch the plan; attachView starts the first fetch. The view is the only state
 * the callbacks share, and each async callback checks it for null because detachView may clear it
 * before a response arrives. bindModel must run before destroy, since destroy dereferences
 * planModel.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;
import com.belrazo.util.Log;

import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
public class BillingPresenterImpl implements PlanPresenter, BinderService.BinderListener {

    private static final String TAG = BillingPresenterImpl.class.getSimpleName();
    private BinderService planModel;
    private BillingView view;

    @Override
    public void bindModel(Void aVoid) {
        planModel = MyProfileInteractorImpl.getInstance();
        planModel.addDownloadListener(this);
    }

    @Override
    public void destroy() {
        // Unregisters from the model and drops the reference; calling destroy without a prior
        // bindModel, or twice, hits a null planModel.
        planModel.archive(this);
        planModel = null;
    }

    @Override
    public void attachView(BillingView view) {
        this.view = view;
        // The fetch starts at once, so the view must already be able to show progress when it is
        // attached.
        this.fetchPlanPackage2();
    }

    private void fetchPlanPackage2() {
        // No null check here: both callers (attachView and onChanged) guarantee a non-null view at
        // this point.
        view.showProgress();
        MyProfileInteractorImpl.getInstance().fetchDetails(new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                Log.i(TAG, "fetchPlanPackage(), response={}", response);
                if (view != null) {
                    view.hideProgress();
                    view.showPlanPackage(response);
                    // The same getTitle value is passed as both the plan code and the current
                    // plan.
                    view.showPlanCode(MyProfileInteractorImpl.getInstance().getTitle());
                    view.showCurrentPlan(MyProfileInteractorImpl.getInstance().getTitle());
                    view.onPlanInfoLoaded();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
                // On error only the progress is hidden; whatever plan data the view showed before
                // stays on screen.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void selectPlan(String id) {
        Log.i(TAG, "onPlanChanged(), selected plan code: {}", id);
        String planCode = MyProfileInteractorImpl.getInstance().getTitle();
        Log.i(TAG, "createOrg(), current user plan code: {}", planCode);
        String orgName = MyProfileInteractorImpl.getInstance().getName();
        // Free plan with no org name yet shows the free-plan prompt; choosing free when a name
        // exists falls to the else branch and does nothing, because its id is not pro-monthly.
        if ("belrazo-business-free".equals(id) && StringUtils.isEmpty(orgName)) {
            if (view != null)
                view.showFreePlanPrompt();
        } else {
            // Pro-monthly prompts only when the current plan is single, or when isMuted is true
            // and the current plan is free; e.g. id pro-monthly with plan code single calls
            // showProPlanPrompt, while pro-monthly from any other plan shows nothing.
            if ("belrazo-business-pro-monthly".equals(id) && ("belrazo-business-single".equals(planCode)
                    || (MyProfileInteractorImpl.getInstance().isMuted() && "belrazo-business-free".equals(planCode))) && view != null) {
                view.showProPlanPrompt();
            }
        }
    }

    @Override
    public void requestMoreInfo() {
        // The refresh outcome is reported to the view as a plain success or error, with no data
        // passed along.
        MyProfileInteractorImpl.getInstance().refresh(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "sendBusinessProInfo(), success");
                if (view != null) {
                    view.onSendSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "sendBusinessProInfo(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.onSendError();
                }

            }
        });
    }

    @Override
    public void requestUpgrade() {
        if (view != null) {
            // Passes the owner's email-verified flag to the view; getOwner must return non-null
            // here.
            view.showBusinessPro(MyProfileInteractorImpl.getInstance().getOwner().isEmailVerified());
        }
    }

    /**
     * Of the listener callbacks only onChanged reacts; start, stop and item-added events are
     * ignored.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onItemAdded(PropertyEntry tag) {
    }

    @Override
    public void onChanged() {
        // Each change notification refetches the plan and shows progress again while a view is attached.
        if (view != null) {
            this.fetchPlanPackage2();
        }
    }
}
