/*
 * Shows the plan choice and each plan's features and limits on a preference screen, using a
 * private SharedPreferences file as a scratch store between the radio buttons and the rows. The
 * presenter is attached while the view exists; it fills plansByName through showPlanPackage and
 * marks the current plan through showPlanCode and showCurrentPlan. Checking a radio button copies
 * that plan's feature flags and caps into the store and tells the presenter the chosen org type.
 * The change listener then turns each written key into an icon or a progress row. The upgrade
 * button's tag decides what a click requests, and the store is cleared on destroy.
 */
package com.belrazo.binder.ui.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.common.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import android.support.v7.preference.PreferenceFragmentCompat;

public class PlanInfoFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ActionBarProvider, BillingView {
    /**
     * Private store named billing_preferences. It holds only the selected plan's flags and caps,
     * so that each write reaches onSharedPreferenceChanged.
     */
    private SharedPreferences prefs;
    /**
     * Plans from showPlanPackage keyed by their name field, such as individual, business and
     * business-pro. Read when a radio button is checked, and as the full scale for the upload size
     * and session user rows.
     */
    private Map<String, JSONObject> plansByName;
    /**
     * Milliseconds as passed to DateUtils. It is 0 when the package has no plan_limit_start_date,
     * which hides the limitations text.
     */
    private long planStartDate;
    /**
     * Org type code of the last matched radio button, passed to the presenter. An unmatched id
     * leaves the previous value.
     */
    private String selectedOrgType;
    private Button upgradeButton;
    private PlanPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run onCreatePreferences, so the pack row exists here. The
        // listener is only stored in the row and reaches the radio group when the row is bound.
        PackPreference preference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (preference != null) {
            preference.setCheckListener(this);
        }

        plansByName = new HashMap<>();

        // Mode 0 is Context.MODE_PRIVATE. After these calls getSharedPreferences returns the
        // billing_preferences file, which this fragment both writes and listens to.
        super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(0);
        prefs = super.getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The presenter's model type is Void, so null is the only model it can be given.
        presenter = new BillingPresenterImpl();
        presenter.bindModel(null);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Rows are later found by the same keys the prefs use, such as admin_console or
        // board_history_max. A key with no matching row is ignored.
        super.addPreferencesFromResource(R.xml.pref_pack_info);

        PreferenceCategory pf = (PreferenceCategory) super.getPreferenceScreen().findPreference("meet_category");
        if (pf != null) {
            // The category title runs through branding wording before it is set back.
            final String branding =
                    BrandingManager.getInstance().applyWording(pf.getTitle().toString());
            pf.setTitle(branding);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only after the button is wired, so any prompt call made while
        // attaching finds upgradeButton already set.
        upgradeButton = (Button) view.findViewById(R.id.btn_create);
        upgradeButton.setOnClickListener(this);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached here and attached again in onViewCreated, so its link to this
        // fragment follows the view's lifetime rather than the fragment's.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Nulling the presenter makes the null checks in the click and check handlers skip it
            // after destroy.
            presenter.destroy();
            presenter = null;
        }

        if (prefs != null) {
            // A synchronous commit empties the scratch store. On the next visit each value written
            // then counts as a change and redraws its row, since SharedPreferences reports only
            // keys whose value changed.
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();

            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        JSONObject feature = null;
        JSONObject plan_cap = null;

        // Each radio id maps to a plan name in plansByName and an org type code; for example,
        // radio_standard reads the business plan and selects belrazo-business-free. A plan missing
        // from the map writes nothing, yet the org type is still set and sent to the presenter.
        if (checkedId == R.id.radio_single) {
            JSONObject plan = plansByName.get("individual");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                plan_cap = plan.optJSONObject("plan_cap");
            }
            selectedOrgType = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject plan = plansByName.get("business");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                plan_cap = plan.optJSONObject("plan_cap");
            }
            selectedOrgType = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject plan = plansByName.get("business-pro");
            if (plan != null) {
                feature = plan.optJSONObject("feature");
                plan_cap = plan.optJSONObject("plan_cap");
            }
            selectedOrgType = "belrazo-business-pro-monthly";
        }

        SharedPreferences.Editor editor = prefs.edit();
        // optBoolean yields false for an absent flag, so that feature shows its disabled icon.
        if (feature != null) {
            editor.putBoolean("admin_console", feature.optBoolean("admin_console"));
            editor.putBoolean("kick_user", feature.optBoolean("kick_user"));
            editor.putBoolean("csv_import_user", feature.optBoolean("csv_import_user"));
            editor.putBoolean("transfer_board_ownership",
                    feature.optBoolean("transfer_board_ownership"));
            editor.putBoolean("delete_user", feature.optBoolean("delete_user"));
            editor.putBoolean("branding", feature.optBoolean("branding"));
            editor.putBoolean("usage_statistics", feature.optBoolean("usage_statistics"));
            editor.putBoolean("biz_dir", feature.optBoolean("biz_dir"));
            editor.putBoolean("priority_support", feature.optBoolean("priority_support"));
            editor.putBoolean("domain_sso", feature.optBoolean("domain_sso"));
            editor.putBoolean("ldap_dir", feature.optBoolean("ldap_dir"));
            editor.putBoolean("identity_management", feature.optBoolean("identity_management"));
        }

        // optLong and optInt yield 0 for an absent cap, and the listener shows 0 as Unlimited with
        // an empty bar.
        if (plan_cap != null) {
            editor.putLong("board_history_max", plan_cap.optLong("board_history_max"));
            editor.putInt("user_integrations_max", plan_cap.optInt("user_integrations_max"));
            editor.putLong("client_max_body_size", plan_cap.optLong("client_max_body_size"));
            editor.putInt("session_users_max", plan_cap.optInt("session_users_max"));
            editor.putLong("meet_duration_max", plan_cap.optLong("meet_duration_max"));
        }

        // commit applies the values at once. The change listener then redraws only the rows whose
        // value differs from the previous selection.
        editor.commit();

        // The button is hidden on every selection and reappears only through showFreePlanPrompt or
        // showProPlanPrompt.
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            // selectedOrgType is null here only if no radio id has matched yet.
            presenter.selectPlan(selectedOrgType);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each feature flag picks its normal or _disable icon. The read defaults to false, so a
        // missing key shows the disabled icon.
        if ("admin_console".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_admin_console :
                    R.drawable.billing_admin_console_disable);
        } else if ("biz_dir".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_business_directory :
                    R.drawable.billing_business_directory_disable);
        } else if ("priority_support".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_priority_support :
                    R.drawable.billing_priority_support_disable);
        } else if ("branding".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_branding :
                    R.drawable.billing_branding_disable);
        } else if ("usage_statistics".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_usage_statistic :
                    R.drawable.billing_usage_statistic_disable);
        } else if ("csv_import_user".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_csv_user_import :
                    R.drawable.billing_csv_user_import_disable);
        } else if ("transfer_board_ownership".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_transfer_binder_ownership :
                    R.drawable.billing_transfer_binder_ownership_disable);
        } else if ("delete_user".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enable ? R.drawable.billing_delete_user :
                    R.drawable.billing_delete_user_disable);
        } else if ("domain_sso".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key,
                    enable ? R.drawable.billing_sso : R.drawable.billing_sso_disable);
        } else if ("identity_management".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key,
                    enable ? R.drawable.billing_identity_management :
                            R.drawable.billing_identity_management_disable);
        } else if ("kick_user".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key,
                    enable ? R.drawable.billing_kick_user_out :
                            R.drawable.billing_kick_user_out_disable);
        } else if ("ldap_dir".equals(key)) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key,
                    enable ? R.drawable.billing_ldap : R.drawable.billing_ldap_disable);
        } else if ("board_history_max".equals(key)) {
            // Worked example: 7776000000 ms gives 90 days, drawn as 90 of 900 with the text 90.
            // Anything under one day truncates to 0 and shows Unlimited.
            long millis = sharedPreferences.getLong(key, 0);
            // milliseconds to days
            int days = (int) (millis / 86400000);
            final ProgressPreference preference = (ProgressPreference) super.findPreference(key);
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
            // Drawn against a fixed scale of 10, so 3 gives 3 of 10. Unit id 0 makes
            // ProgressPreference hide the unit text.
            int usersMax = sharedPreferences.getInt(key, 0);
            final ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (usersMax == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    preference.setProgress(usersMax, 10);
                    preference.setValueText(String.valueOf(usersMax));
                }

                preference.setUnitText(0);
            }
        } else if ("client_max_body_size".equals(key)) {
            // The value is in bytes and the text shows whole MB, so 104857600 gives 100. The bar
            // is scaled in bytes against the business-pro upload cap; without that plan the bar
            // and text keep their earlier values.
            final long size = sharedPreferences.getLong(key, 0);
            final ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (size == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    long mb = size / (1024 * 1024);
                    JSONObject plan = plansByName.get("business-pro");
                    if (plan != null) {
                        long maxSize = plan.optJSONObject("plan_cap").optLong("client_max_body_size");
                        preference.setProgress(size, maxSize);
                        preference.setValueText(String.valueOf(mb));
                    }
                }

                preference.setUnitText(R.string.MB);
            }
        } else if ("session_users_max".equals(key)) {
            // Scaled against the business-pro session user cap. No unit is set in this branch, so
            // the unit text keeps its earlier state.
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                int usersMax = sharedPreferences.getInt(key, 0);
                if (usersMax == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    JSONObject plan = plansByName.get("business-pro");
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject("plan_cap");
                        if (planCap != null) {
                            int totalUsers = planCap.optInt("session_users_max");
                            preference.setProgress(usersMax, totalUsers);
                            preference.setValueText(String.valueOf(usersMax));
                        }
                    }
                }
            }
        } else if ("meet_duration_max".equals(key)) {
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                // The title is replaced with the minutes wording each time this value changes.
                preference.setSummaryText(getString(R.string.of_duration_minutes));
                // Worked example: 2400000 ms gives 40 minutes, drawn as 40 of 90 with the text 40.
                long duration = sharedPreferences.getLong(key, 0);
                if (duration == 0) {
                    preference.setProgress(0, 0);
                    preference.setValueText(BinderAppDelegate.getBrandedString(R.string.Unlimited));
                } else {
                    // milliseconds to minutes
                    preference.setProgress(duration / 60000, 90);
                    preference.setValueText(String.valueOf(duration / 60000));
                }
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean checkRst) {
        // A new callback is built on each call: title your_plan, no left control, and Close as the
        // right text.
        ActionBarCallback barCallback = new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.your_plan);
                actionBarView.hideLeft();
                actionBarView.setRightText(R.string.Close);
            }
        };

        return barCallback;
    }

    //OnClickListener
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();

        // btn_right_text closes the hosting activity with a transition.
        if (buttonId == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (buttonId == R.id.btn_create) {
            // The tag is set only by showFreePlanPrompt or showProPlanPrompt. Before either runs
            // it is null, and a click does nothing.
            String what = (String) upgradeButton.getTag();
            if (presenter != null) {
                if ("action_upgrade".equals(what)) {
                    upgrade();
                } else if ("action_more_info".equals(what)) {
                    presenter.requestMoreInfo();
                }
            }
        }
    }

    //BillingView
    @Override
    public void showPlanPackage(JSONObject plansPack) {
        // Plans without a name are skipped, and a later plan with the same name replaces the
        // earlier one. Entries are only added, never removed, across repeated calls.
        JSONArray array = plansPack.optJSONArray("plan");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject plan = array.optJSONObject(i);
                String name = plan.optString("name");
                if (!StringUtil.isNullOrEmpty(name)) {
                    plansByName.put(name, plan);
                }

            }
        }

        // showCurrentPlan reads this value, so the start date is shown only if this call came
        // first.
        planStartDate = plansPack.optLong("plan_limit_start_date");
    }

    @Override
    public void showPlanCode(String code) {
        PackPreference preference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (preference != null) {
            // Codes other than the single and free ones all select premium. Once the pack row is
            // bound, checking a button runs onCheckedChanged, which writes that plan's values and
            // redraws the rows. Before binding, nothing is checked.
            if ("belrazo-business-single".equals(code)) {
                preference.checkRadioButton(R.id.radio_single);
            } else if ("belrazo-business-free".equals(code)) {
                preference.checkRadioButton(R.id.radio_standard);
            } else {
                preference.checkRadioButton(R.id.radio_premium);
            }
        }
    }

    @Override
    public void showCurrentPlan(String orgCode) {
        PackPreference preference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (preference != null) {

            // Same fallback as showPlanCode: any other code is labelled as business pro.
            if ("belrazo-business-single".equals(orgCode)) {
                preference.setPlanText(BinderAppDelegate.getFormattedString(
                        R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        new Object[]{BinderAppDelegate.getBrandedString(R.string.individual_free)}));
            } else if ("belrazo-business-free".equals(orgCode)) {
                preference.setPlanText(BinderAppDelegate.getFormattedString(
                        R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        new Object[]{BinderAppDelegate.getBrandedString(R.string.business_free)}));
            } else {
                preference.setPlanText(BinderAppDelegate.getFormattedString(
                        R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        new Object[]{BinderAppDelegate.getBrandedString(R.string.business_pro)}));
            }

            // The start date is shown with day and year, formatted for the device locale.
            if (planStartDate != 0) {
                String time = DateUtils.formatDateTime(getContext(), planStartDate,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                preference.setLimitationsText(BinderAppDelegate
                        .getFormattedString(R.string.the_plan_limitations_will_be_enforced_from,
                        new Object[]{time}));
            } else {
                // null hides the limitations text.
                preference.setLimitationsText(null);
            }
        }
    }

    @Override
    public void showFreePlanPrompt() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.UPGRADE);
            // These tag strings are what onClick matches.
            upgradeButton.setTag("action_upgrade");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProPlanPrompt() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.more_info);
            upgradeButton.setTag("action_more_info");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBusinessPro(boolean emailVerified) {
        // Only a verified email opens CreateOrgFragment; otherwise a message is shown using the
        // application context.
        if (emailVerified) {
            UiUtils2.showFragment(getActivity(), CreateOrgFragment.class, null, false);
        } else {
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(),
                    getString(R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_),
                    null);
        }
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showError(String message) {

    }

    //Methods
    private void setPreferenceIcon(String key, int resId) {
        // Keys with no matching row on the screen are ignored.
        Preference preference = super.findPreference(key);
        if (preference != null) {
            preference.setIcon(resId);
        }
    }

    private void upgrade() {
        if (presenter != null) {
            presenter.requestUpgrade();
        }
    }

    @Override
    public void onPlanInfoLoaded() {
        // Hidden once plan info has loaded, as after a radio change.
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendSuccess() {
        // Both listener callbacks are empty, so the dialog only informs.
        MXAlertDialog.showConfirm(getActivity(), getString(R.string.your_plan),
                getString(R.string
                .the_upgrade_information_about_belrazo_business_pro_was_emailed_to_you),
                R.string.Confirm, new MXAlertDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onSendError() {
    }
}
