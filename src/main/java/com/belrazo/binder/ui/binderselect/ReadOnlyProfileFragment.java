/*
 * Contact profile shown without navigation: the action bar keeps only its title, and
 * finishActivity does nothing. The action-bar clicks and a contact removal therefore leave the
 * hosting activity open.
 */
package com.belrazo.binder.ui.binderselect;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ReadOnlyProfileFragment extends ContactProfileFragment {

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.hideLeft();
                actionbar.hideRight();
            }
        };
    }

    /**
     * Left empty so onClick and onContactRemoved never close the hosting activity.
     */
    @Override
    protected void finishActivity() {

    }
}
