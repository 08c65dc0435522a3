/*
 * Shows a stack of fragments in R.id.layout_stack, starting with a primary fragment whose class
 * and arguments come from intent extras. onCreate picks a full-screen layout on phones, in
 * landscape or when forced, and a dialog-style layout on other tablets. The action bar is
 * refreshed on resume and on every back stack change. Back first offers the top fragment a chance
 * to handle it, then pops the stack or finishes the activity.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class MXStackActivity extends BaseActivity {
    /**
     * Lets a recreated activity find the restored primary fragment instead of creating a new one.
     */
    private static final String TAG_FRAGMENT_PRIMARY = "fragment_tag_primary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        if (isFullscreenForced() && UiUtils.isTablet(this)) {
            super.setTheme(R.style.MXTheme);
        }
        super.onCreate(savedInstanceState);
        // Touching outside a dialog-styled window does not close the activity.
        super.setFinishOnTouchOutside(false);

        // Branch order matters: a tablet in landscape takes this first branch; only a tablet in
        // portrait that is not forced gets the dialog layout.
        if (isFullscreenForced() || UiUtils.isPhone(this) || UiUtils.isLandscape(this)) {
            contentView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
        } else if (UiUtils.isTablet(this)) {
            contentView = super.getLayoutInflater().inflate(R.layout.activity_stack_dialog, null);
        }
        super.setContentView(contentView);

        actionBar = (ActionBarView) super.findViewById(R.id.action_bar);
        stubView = (ViewStub)super.findViewById(R.id.view_stub);

        // Must run after actionBar is assigned, because it may hide the action bar.
        initPrimaryFragment(savedInstanceState);
    }

    protected Fragment getTopFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    public void popToRoot() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Example: with 4 entries the loop pops 3 times, leaving the root entry.
        if (count > 1) {
            for (int i = 1; i < count; i++) {
                popBackStack();
            }
        }
    }

    protected boolean isFullscreenForced() {
        Intent intent = super.getIntent();
        // A missing intent or extra counts as not forced.
        return (intent != null) ? intent.getBooleanExtra("force_fullscreen", false) : false;
    }

    protected void initPrimaryFragment(Bundle savedInstanceState) {
        Fragment fragment = null;
        // On first creation the fragment is built from extras; on recreation the fragment manager
        // restores it and it is found by tag.
        if (savedInstanceState == null) {
            Intent intent = super.getIntent();
            if (intent != null) {
                String clazz = intent.getStringExtra("primary_fragment_clazz");
                Bundle args = intent.getBundleExtra("primary_fragment_args");
                // A missing or empty class name leaves fragment null, which hides the action bar
                // below.
                if (!TextUtils.isEmpty(clazz)) {
                    fragment = Fragment.instantiate(this, clazz, args);
                    super.showFragment(fragment, TAG_FRAGMENT_PRIMARY);
                }
            }
        } else {
            fragment = FragmentUtils.findFragmentByTag(getSupportFragmentManager(), TAG_FRAGMENT_PRIMARY);
        }

        // Hide action bar if the primary fragment isn't a ActionBarProvider
        if (!(fragment instanceof ActionBarProvider)) {
            actionBar.setVisibility(View.GONE);
        }
    }

    public ActionBarView getActionBarView() {
        return actionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.refreshActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity leaves the foreground.
        if (contentView != null) {
            UiUtils.hideKeyboard(this, contentView);
        }
    }

    @Override
    protected void onBackStackChanged() {
        super.refreshActionBar();

        // The top fragment is notified after the action bar has been refreshed for the new stack.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (top instanceof BackStackListener) {
            ((BackStackListener) top).onChanged();
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        Fragment top = getTopFragment();
        if (top instanceof BackPressHandler) {
            // When the handler returns true, the default pop or finish is skipped.
            handled = ((BackPressHandler) top).handleBackPress();
        }

        if (!handled) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (fm != null) {
                // Once getBackStackEntryCount() drops to 1 or below, back finishes the activity, with no exit animation
                // on tablets.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                } else {
                    super.finish();
                    if (UiUtils.isTablet(this)) {
                        super.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }
}
