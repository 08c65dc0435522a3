/*
 * A people list used as an invite entry point. newInstance stores the org membership flag, the org
 * name and a lazy-load flag in the arguments. When the view is created lazily, the header is kept
 * visible. The invite, team and directory actions each start another activity, naming the fragment
 * it should host.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.team.TeamListRootFragment;
import com.belrazo.binder.ui.util.UiUtils2;

public class InviteFragment extends PeopleListFragment {
    private static final String TAG = InviteFragment.class.getSimpleName();

    /**
     * The returned fragment has arguments set, with lazy loading always on; the two parameters are
     * stored unchanged.
     */
    public static Fragment newInstance(boolean is_org_member, String org_name) {
        PeopleListFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_org_member", is_org_member);
        args.putString("org_name", org_name);
        args.putBoolean("intent_boolean_lazyLoad", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle args) {
        // Runs the base handling first, then keeps the header visible.
        super.onCreateViewLazy(args);
        setHeaderVisible(true);
    }

    @Override
    protected void openInvite(Bundle args) {
        // Invite, team and directory requests each open in a new activity from
        // Navigator.getActivityClass(8), passing the request args through unchanged.
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), InviteContactsFragment.class.getName(), args, null);
    }

    @Override
    protected void openTeams(Bundle args) {
        // The team list root fragment is named as the tag, and the request arguments are passed
        // through as given.
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), TeamListRootFragment.class.getName(), args, null);
    }

    @Override
    protected void openDirectory(Bundle args) {
        // Same launch as the other two actions, naming ChildDirectoryFragment as the fragment to
        // host.
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ChildDirectoryFragment.class.getName(), args, null);
    }

}
