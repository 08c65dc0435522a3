/*
 * A variant of ProfilePage whose action bar hides both sides, so it shows only the title.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfileRootPage extends ProfilePage {

    @Override
    public ActionBarCallback provideActionBar(boolean rootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.hideLeft();
                // Unlike the parent page, there is no Close text here.
                actionbar.hideRight();
            }
        };
    }
}
