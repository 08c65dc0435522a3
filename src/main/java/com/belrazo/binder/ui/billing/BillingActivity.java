/*
 * Hosts PlanInfoFragment as the stack activity's primary fragment under the tag billing_fragment.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class BillingActivity extends MXStackActivity {

    private PlanInfoFragment fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the fragment is created and shown. After
        // recreation the fragment manager already holds it, so it is only found again by its tag.
        if (savedInstanceState == null) {
            fragment =
                    (PlanInfoFragment) Fragment.instantiate(this,
                            PlanInfoFragment.class.getName());
            super.showFragment(fragment, "billing_fragment");
        } else {
            fragment = (PlanInfoFragment) super.findFragmentByTag("billing_fragment");
        }
    }
}
