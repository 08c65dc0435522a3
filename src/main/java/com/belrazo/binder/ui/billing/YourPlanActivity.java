/*
 * Hosts PlanPreferenceFragment as the stack activity's primary fragment under the tag
 * your_plan_fragment.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class YourPlanActivity extends MXStackActivity {

    private PlanPreferenceFragment fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // On a fresh start the fragment is created and shown. After recreation it is looked up by
        // the same tag instead of being added a second time.
        if (savedInstanceState == null) {
            fragment =
                    (PlanPreferenceFragment) Fragment.instantiate(this,
                            PlanPreferenceFragment.class.getName());
            super.showFragment(fragment, "your_plan_fragment");
        } else {
            fragment = (PlanPreferenceFragment) super.findFragmentByTag("your_plan_fragment");
        }
    }
}
