/*
 * Hosts the call log list as a child fragment tagged "call_logs" and, on two-pane layouts, a
 * profile pane in R.id.right_layout with its own action bar. The list fragment starts hidden, and
 * this fragment forwards its own visibility hint to it. When the list reports a profile,
 * onProfileArgs builds a profile fragment, configures the right action bar from it and places it
 * in the right pane. onResume re-syncs that bar with whatever the right pane holds.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.binderselect.ReadOnlyProfileFragment;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Entry fragment that shows the call logs.
 */
public class CallLogsFragment extends StackFragment implements CallLogFragment.CallLogsListener {

    /**
     * Found by tag after recreation, or created once in onViewCreated.
     */
    private CallLogFragment callLogFragment;
    private Handler handler = new Handler();
    /**
     * Action bar above the right pane, configured by updateActionBar from the fragment shown
     * there.
     */
    private ActionBarView rightActionBar;

    public CallLogsFragment() {
    }

    public static CallLogsFragment newInstance() {
        return new CallLogsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // May be null on a single pane or before any profile opens, in which case the right bar is
        // blanked.
        Fragment topFragment = FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.right_layout);
        updateActionBar(topFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.setVisibility(View.GONE);

        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);

        // Looking up by tag first prevents adding a second list when the child fragment manager
        // restores one.
        callLogFragment = (CallLogFragment) FragmentUtils.findFragmentByTag(getChildFragmentManager(), "call_logs");
        if (callLogFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean("intent_boolean_lazyLoad", true);
            callLogFragment = new CallLogFragment();
            callLogFragment.setArguments(args);
            // The list starts as not visible to the user; setUserVisibleHint below passes later
            // visibility changes to it.
            callLogFragment.setUserVisibleHint(false);
            super.showFragment(callLogFragment, "call_logs");
        }
        // Only two-pane layouts listen for profile requests; a single pane instead removes any
        // fragment left in the right pane.
        if (UiUtils.isTwoPanes(getContext())) {
            callLogFragment.setCallLogsListener(this);
        } else {
            FragmentUtils.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
        }
    }

    private void updateActionBar(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeft();
                rightActionBar.hideRight();
            }
        } else {
            // The click listener is set only when the fragment implements View.OnClickListener.
            if (rightActionBar != null && fragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener)fragment);
            }
            if (fragment instanceof ActionBarProvider) {
                ActionBarCallback configuration = ((ActionBarProvider) fragment).provideActionBar(true);
                // A null configuration leaves the bar's current configuration in place.
                if (configuration != null && rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(configuration);
                }
            }
        }
    }

    @Override
    public void onProfileArgs(Bundle args) {
        // The bar is configured from the new fragment before it replaces the right pane's content.
        ReadOnlyProfileFragment fragment = (ReadOnlyProfileFragment) ReadOnlyProfileFragment.instantiate(getContext(), ReadOnlyProfileFragment.class.getName(), args);
        updateActionBar(fragment);
        super.replaceFragment(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated the child does not exist yet, so the hint goes only to this
        // fragment.
        if (callLogFragment != null) {
            callLogFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
