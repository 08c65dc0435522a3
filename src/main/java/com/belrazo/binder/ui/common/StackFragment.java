/*
 * Hosts a stack of child fragments in R.id.layout_stack, pushing each onto the child back stack
 * under its tag. A shared ActionBarView from the inflated layout is reconfigured from the top
 * child on resume and on every back stack change. The back stack listener is registered in
 * onCreate and removed in onDestroy. Activity results and action bar clicks go to the top child.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class StackFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {
    protected ActionBarView actionBar;
    protected View rootView;

    //
    // Life Cycle
    //

    @Override
    public void onCreate(Bundle savedInstane) {
        super.onCreate(savedInstane);
        // Paired with the removal in onDestroy, so refreshActionBar runs on every push and pop
        // during the fragment's life.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_stack, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The actionBar field stays null until the view is created, which is why updateActionBar
        // checks it before use.
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dispatchActivityResult(requestCode, resultCode, data);
    }

    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getChildFragmentManager();
        // findFragmentById returns the most recently added fragment in the container, which is the
        // top of the stack. Only that child gets the result.
        Fragment f = fm.findFragmentById(R.id.layout_stack);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshActionBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UiUtils.recycleViewTree(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    //
    // Fragment Management
    //

    public void showFragment(Fragment f, String tag) {
        // Always commits allowing state loss, so a push after the state is saved does not throw,
        // though that push may be missing after a restore.
        addFragment(f, tag, true);
    }

    private void addFragment(Fragment f, String tag, boolean allowStateLoss) {
        // A null fragment is ignored without error. The tag names both the fragment and its back
        // stack entry.
        if (null != f) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.layout_stack, f, tag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(tag);
            if (!allowStateLoss) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    public void popFragment() {
        // The pop runs asynchronously and then fires onBackStackChanged, which updates the action
        // bar for the new top.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        refreshActionBar();
    }

    private void updateActionBar(Fragment f) {
        if (!super.isDetached()) {
            // If the top child is a click listener, it receives clicks on the action bar.
            if (actionBar != null && f instanceof View.OnClickListener) {
                actionBar.setOnClickListener((View.OnClickListener) f);
            }

            if (f instanceof ActionBarProvider) {
                ActionBarProvider factory = (ActionBarProvider) f;
                // The provider learns whether it is the root. A null configuration leaves the
                // previous configuration in place.
                ActionBarCallback configuration = factory.provideActionBar(isRootFragment());
                if (configuration != null) {
                    if (actionBar != null)
                        actionBar.setActionBarConfiguration(configuration);
                }
            }
        }
    }

    private boolean isRootFragment() {
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        // The first pushed fragment is itself on the back stack, so the count is 1 after the first
        // showFragment and 2 after the second. The count is 0 when nothing has been pushed.
        return count <= 1;
    }

    protected void refreshActionBar() {
        // The action bar always follows whichever child is currently on top of the container.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        updateActionBar(f);
    }

    public boolean isTopFragmentInstance(Class<?> clazz) {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        // An empty stack gives false for any class.
        if (f == null)
            return false;

        return clazz.isInstance(f);
    }

    /**
     * Unlike addFragment, this does not add to the back stack, so popFragment can't undo it. It
     * takes any layout id and uses a plain commit.
     */
    protected void replaceFragment(Fragment f, String tag, int layoutId) {
        if (null != f) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(layoutId, f, tag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
    }
}
