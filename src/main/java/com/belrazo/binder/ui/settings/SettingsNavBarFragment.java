/*
 * Settings screen variant that shows its own navigation bar: before running the base setup, it
 * inflates the stub_navbar stub, titles it Settings and hides both its side buttons.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

public class SettingsNavBarFragment extends SettingsFragment {

    public static SettingsNavBarFragment newInstance() {
        return new SettingsNavBarFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub stubNavbar = (ViewStub) view.findViewById(R.id.stub_navbar);
        ActionBarView navBar = (ActionBarView) stubNavbar.inflate();
        navBar.setTitle(R.string.Settings);
        navBar.hideLeft();
        navBar.hideRight();

        // The bar is inflated before the base setup runs, so it is in place before the list is
        // built.
        super.onViewCreated(view, savedInstanceState);
    }
}
