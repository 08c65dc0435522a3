/*
 * Hosts EmailVerificationFragment in a stack activity and forwards the launch Bundle as the
 * fragment's arguments. start() copies that Bundle into the intent extras. On first creation,
 * initPrimaryFragment builds the fragment from those extras and shows it under its tag. After
 * recreation it looks the existing fragment up by that tag instead of adding a second copy.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class EmailVerificationActivity extends MXStackActivity {

    private final static String TAG = EmailVerificationActivity.class.getSimpleName();

    private EmailVerificationFragment verificationFragment;

    public static void start(Context context, Bundle args){
        Intent i = new Intent(context,EmailVerificationActivity.class);
        i.putExtras(args);
        context.startActivity(i);
    }
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // A saved state means the fragment manager already re-added the fragment, so it is only
        // looked up.
        if (savedInstanceState == null) {
            verificationFragment = (EmailVerificationFragment) Fragment.instantiate(this, EmailVerificationFragment.class.getName(), getIntent().getExtras());
            super.showFragment(verificationFragment, EmailVerificationFragment.fragmentTag);
        } else {
            verificationFragment = (EmailVerificationFragment) super.findFragmentByTag(EmailVerificationFragment.fragmentTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
