/*
 * Shows the limits of the billing plans as progress bars and lets the user pick a plan with radio
 * buttons. The presenter attached in onViewCreated fetches the plan package and calls showPlans,
 * then selectPlan, then showPlanName. Checking a radio button runs onCheckedChanged, which copies
 * that plan's plan_cap values into the "billing_preferences" file. Each committed change then
 * reaches onSharedPreferenceChanged, which redraws the ProgressPreference with the same key. The
 * file is cleared again in onDestroy, so the stored caps only last as long as the fragment.
 */
package com.belrazo.binder.ui.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.common.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActionBarProvider, PlanView {

    private SharedPreferences prefs;

    /**
     * Holds plan objects keyed by their "name" field, such as "individual", "business" and
     * "business-pro". showPlans fills it; onCheckedChanged reads it, and the size and user bars
     * read it for their full-scale values.
     */
    private Map<String, JSONObject> planMap;
    private PlanPresenter2 presenter;
    /**
     * Holds the org-type string that matches the last checked radio button.
     */
    private String selectedPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run onCreatePreferences, so the "pack" preference can be
        // looked up here.
        PackPreference prefPack = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            prefPack.setCheckListener(this);
        }
        planMap = new HashMap<>();
        getPreferenceManager().setSharedPreferencesName("billing_preferences");
        // Mode 0 is Context.MODE_PRIVATE.
        getPreferenceManager().setSharedPreferencesMode(0);
        prefs = getPreferenceManager().getSharedPreferences();
        // Registering here means every cap that onCheckedChanged commits redraws its bar.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The presenter is created here, but the fetch only starts in onViewCreated once it gets a
        // view.
        presenter = new PlanPresenterImpl();
        presenter.bindModel(null);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.addPreferencesFromResource(R.xml.pref_your_plan);
        PackPreference prefPack = (PackPreference) getPreferenceScreen().findPreference("pack");
        prefPack.setHideView(true);

        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("meet_category");
        if (category != null) {
            // The category title is passed through the branding wording before it is shown.
            category.setTitle(BrandingManager.getInstance().applyWording(category.getTitle().toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_compare_plan).setOnClickListener(this);
        // attachView starts the plan fetch; the results come back through the PlanView methods
        // below.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaching before the views go away means a response that arrives late is not delivered
        // to this fragment.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // Clearing and committing synchronously empties the file, so the next screen starts
        // without caps. The listener is unregistered only after that.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        JSONObject planCap = null;
        if (id == R.id.radio_single) {
            JSONObject plan = planMap.get("individual");
            if (plan != null) {
                planCap = plan.optJSONObject("plan_cap");
            }
            selectedPlan = "belrazo-business-single";

        } else if (id == R.id.radio_standard) {
            JSONObject plan = planMap.get("business");
            if (plan != null) {
                planCap = plan.optJSONObject("plan_cap");
            }
            selectedPlan = "belrazo-business-free";

        } else if (id == R.id.radio_premium) {
            JSONObject plan = planMap.get("business-pro");
            if (plan != null) {
                planCap = plan.optJSONObject("plan_cap");
            }
            selectedPlan = "belrazo-business-pro-monthly";
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Fields missing from plan_cap are written as 0 by optLong and optInt, and the listener
        // shows 0 as Unlimited.
        if (planCap != null) {
            editor.putLong("board_history_max", planCap.optLong("board_history_max"));
            editor.putInt("user_integrations_max", planCap.optInt("user_integrations_max"));
            editor.putLong("client_max_body_size", planCap.optLong("client_max_body_size"));
            editor.putInt("session_users_max", planCap.optInt("session_users_max"));
            editor.putLong("meet_duration_max", planCap.optLong("meet_duration_max"));
        }
        // commit writes synchronously, and the listener is called for each key whose stored value
        // changed.
        editor.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("board_history_max".equals(key)) {
            long value = sharedPreferences.getLong(key, 0);
            // Converts milliseconds to whole days, dividing by 86,400,000. For example
            // 7,776,000,000 gives 90 days on a scale of 900.
            int days = (int) (value / (1000 * 60 * 60 * 24));
            ProgressPreference preference = (ProgressPreference) findPreference(key);
            if (preference != null) {
                if (days == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    preference.setProgress(days, 900);
                    preference.setValueText(String.valueOf(days));
                }
                preference.setUnitText(R.string.Days);
            }
        } else if ("user_integrations_max".equals(key)) {
            int value = sharedPreferences.getInt(key, 0);
            ProgressPreference preference = (ProgressPreference) findPreference(key);
            if (preference != null) {
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    // Integrations are drawn on a fixed scale of 10.
                    preference.setProgress(value, 10);
                    preference.setValueText(String.valueOf(value));
                }
                preference.setUnitText(0);
            }
        } else if ("client_max_body_size".equals(key)) {
            long value = sharedPreferences.getLong(key, 0);
            ProgressPreference preference = (ProgressPreference) findPreference(key);
            if (preference != null) {
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    // Converts bytes to whole megabytes, so 104,857,600 shows as 100. The bar
                    // compares bytes with the business-pro cap in bytes.
                    long mb = value / (1024 * 1024); //unit of MB
                    JSONObject plan = planMap.get("business-pro");
                    // If the business-pro plan is not loaded, the bar and the value text keep
                    // their previous state.
                    if (plan != null) {
                        long total = plan.optJSONObject("plan_cap").optLong("client_max_body_size");
                        preference.setProgress(value, total);
                        preference.setValueText(String.valueOf(mb));
                    }
                }
                preference.setUnitText(R.string.MB);
            }
        } else if ("session_users_max".equals(key)) {
            ProgressPreference preference = (ProgressPreference) findPreference(key);
            if (preference != null) {
                int value = sharedPreferences.getInt(key, 0);
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    // Session users are measured against the business-pro cap. If that plan or its
                    // plan_cap is absent, the bar is left unchanged.
                    JSONObject plan = planMap.get("business-pro");
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject("plan_cap");
                        if (planCap != null) {
                            int total = planCap.optInt("session_users_max");
                            preference.setProgress(value, total);
                            preference.setValueText(String.valueOf(value));
                        }
                    }
                }
            }
        } else if ("meet_duration_max".equals(key)) {
            ProgressPreference preference = (ProgressPreference) findPreference(key);
            if (preference != null) {
                // The summary is set on every change, before the zero check.
                preference.setSummaryText(getString(R.string.of_duration_minutes));
                long value = sharedPreferences.getLong(key, 0);
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    // Converts milliseconds to minutes: 3,600,000 gives 60 on a scale of 90.
                    preference.setProgress(value / (1000 * 60), 90);
                    preference.setValueText(String.valueOf(value / (1000 * 60)));
                }
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean currentWindow) {
        // Sets the title, hides the left button and shows "get started" text on the right.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.your_plan);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.get_started);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The right text finishes the screen; compare-plan first opens the billing screen and then
        // finishes this one.
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_compare_plan) {
            Navigator.navigateToBilling2(getActivity());
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showPlans(JSONObject pack) {
        // Entries with an empty or missing name are skipped. A later entry with the same name
        // replaces an earlier one.
        JSONArray plans = pack.optJSONArray("plan");
        if (plans != null) {
            for (int i=0; i<plans.length(); i++) {
                JSONObject plan = plans.optJSONObject(i);
                String name = plan.optString("name");
                if (!StringUtil.isNullOrEmpty(name)) {
                    planMap.put(name, plan);
                }
            }
        }
    }

    @Override
    public void selectPlan(String orgType) {
        PackPreference prefPack = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.checkRadioButton(R.id.radio_single);
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.checkRadioButton(R.id.radio_standard);
            } else {
                prefPack.checkRadioButton(R.id.radio_premium);
            }
        }
    }

    @Override
    public void showPlanName(String orgType) {
        PackPreference prefPack = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.setPlanText(BinderAppDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,BinderAppDelegate.getBrandedString(R.string.individual_free)));
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.setPlanText(BinderAppDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,BinderAppDelegate.getBrandedString(R.string.business_free)));
            } else {
                prefPack.setPlanText(BinderAppDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,BinderAppDelegate.getBrandedString(R.string.business_pro)));
            }
        }
    }
}
