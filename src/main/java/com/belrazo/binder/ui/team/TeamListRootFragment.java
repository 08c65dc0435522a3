/*
 * Team list shown as the activity's root, so going back finishes the whole activity with a
 * transition.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.ui.util.UiUtils2;

/**
 * Team List
 */
public class TeamListRootFragment extends TeamListFragment {
    private static final String TAG = TeamListRootFragment.class.getSimpleName();

    @Override
    protected void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }
}
