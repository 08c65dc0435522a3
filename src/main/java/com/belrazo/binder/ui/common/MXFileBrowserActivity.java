package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.UiUtils;

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        // While getBackStackEntryCount() is above 1, back first climbs out of a subfolder and pops only at the top
        // folder. Otherwise the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof FileBrowserFragment && ((FileBrowserFragment)topFragment).hasParentFolder()) {
                ((FileBrowserFragment) topFragment).goBack();
            } else {
                super.popBackStack();
            }
        } else {
            super.finish();
            if (UiUtils.isTablet(this)) {
                // On tablets the activity closes with no exit animation.
                super.overridePendingTransition(0, 0);
            }
        }
    }
}
