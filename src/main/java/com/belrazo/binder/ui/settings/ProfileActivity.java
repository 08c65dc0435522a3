/*
 * Hosts a SettingsFragment, created without arguments and shown under the tag "settings_fragment"
 * on first creation. After recreation the existing fragment is found by that same tag, so only one
 * copy is ever added by this method.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class ProfileActivity extends MXStackActivity {

    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            settingsFragment = (SettingsFragment)Fragment.instantiate(this,SettingsFragment.class.getName());
            super.showFragment(settingsFragment,"settings_fragment");
        } else {
            // The tag must match the one used in showFragment above, or the lookup returns no
            // fragment.
            settingsFragment = (SettingsFragment) super.findFragmentByTag("settings_fragment");
        }
    }
}
