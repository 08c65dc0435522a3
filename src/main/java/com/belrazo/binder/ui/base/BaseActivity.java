/*
 * Gives every screen a shared base: it sets up window security, orientation and a branded status
 * bar when created, and hosts fragments in the R.id.layout_stack container. Each fragment is added
 * on top of a back stack, and back stack changes are forwarded to an overridable hook. The paused
 * flag, set by onPause and cleared by onResume, decides whether showDialogFragment shows a dialog
 * now or holds it in pendingDialogs until the next onResume. The activity registers itself with
 * BinderAppDelegate as the top activity on resume and clears that on destroy only if it is still
 * the top one.
 */
package com.belrazo.binder.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.util.BrandingColorUtil;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implements AlertDialogFragment.ButtonListener with empty callbacks, so subclasses override only
 * the buttons they need.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements BaseView, AlertDialogFragment.ButtonListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    protected View contentView;
    protected ActionBarView actionBar;
    protected ViewStub stubView;
    /**
     * True between onPause and the next onResume; showDialogFragment reads it to decide whether to
     * defer.
     */
    protected boolean paused;
    /**
     * Holds dialogs requested while paused, keyed by tag, with weak keys whose tags are held
     * strongly in pendingTags until onResume. A second request with the same tag replaces the first.
     */
    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<>();
    /**
     * Strong references to the deferred tags, so the weak keys in pendingDialogs stay reachable;
     * onResume clears both collections together.
     */
    private final List<String> pendingTags = new ArrayList<>();

    /**
     * Registered in onCreate and removed in onDestroy, so the hook is only called while the
     * activity is alive.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            BaseActivity.this.onBackStackChanged();
        }
    };

    static {
        // Runs once, when the class is first loaded, before any subclass instance reaches
        // onCreate.
        BinderAppDelegate.getInstance().initInternalSdk();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The native PDF library is set up only when its feature flag is on.
        if(FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.Init(this);
        }

        // With screenshots disabled, FLAG_SECURE keeps the window content out of screenshots and
        // non-secure displays.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Phones are locked to portrait unless a subclass returns true from isOrientationFixed;
        // tablets keep any orientation.
        if (UiUtils.isPhone(this)) {
            if (!isOrientationFixed()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Update the status bar color. 15%
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from Lollipop, and the bar background flag is needed
			// for the window to draw that color.
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(BrandingColorUtil.darken(BrandingManager.getInstance().getBrandingColor(), 0.15f));
		}
    }

    /**
     * Tells if the orientation of this activity is fixed or not.
     *
     * @return true if the orientation must not be forced to portrait on phones.
     */
    protected boolean isOrientationFixed() {
        return false;
    }

    @Override
    protected void onResume() {
        // Cleared before the deferred dialogs are shown, so a showDialogFragment call made during
        // resume shows at once rather than being queued again.
        paused = false;
        super.onResume();

        // show the dialogs deferred while paused
        Set<String> tags = pendingDialogs.keySet();
        // Each deferred dialog is shown under the tag it was requested with; a tag requested twice
        // while paused shows only the later dialog.
        for (String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(getSupportFragmentManager(), tag);
        }
        pendingDialogs.clear();
        pendingTags.clear();

        // set as top activity
        BinderAppDelegate.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(this);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    protected void refreshActionBar() {
        // Reads whichever fragment currently sits in the stack container and lets it configure
        // both the action bar and the view stub.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        applyActionBarConfig(fragment);
        applyStubConfig(fragment);
    }

    private void applyActionBarConfig(Fragment fragment) {
        // A fragment that is a click listener handles action bar clicks, but only if a subclass
        // has set actionBar.
        if (actionBar != null && fragment instanceof View.OnClickListener) {
            actionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if (fragment instanceof ActionBarProvider) {
            ActionBarProvider provider = (ActionBarProvider) fragment;
            // A null configuration leaves the current action bar as it is.
            ActionBarCallback configuration = provider.provideActionBar(isRootScreen());
            if (configuration != null && actionBar != null) {
                actionBar.setActionBarConfiguration(configuration);
            }
        }
    }

    private void applyStubConfig(Fragment fragment) {
        if (fragment instanceof ViewStubProvider) {
            ViewStubProvider provider = (ViewStubProvider) fragment;
            ViewStubCallback configuration = provider.provideViewStub(isRootScreen());
            if (configuration != null) {
                // stubView is passed as it stands; this class never assigns it.
                configuration.onStubInflated(stubView);
            }
        }
    }

    public boolean isRootScreen() {
        // Every showFragment call adds a back stack entry, so the first shown fragment counts as
        // root: after one call the count is 1 (true), after two it is 2 (false).
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    public void showFragment(final Fragment fragment, final String tag) {
        showFragmentIn(fragment, tag, R.id.layout_stack);
    }

    /**
     * A null fragment is ignored. The fragment is added rather than replaced, so earlier ones stay
     * beneath it; transition 0 turns off the animation, and the entry named by tag is what
     * popBackStack later removes.
     */
    private void showFragmentIn(final Fragment fragment, final String tag, int resId) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(resId, fragment, tag);
            transaction.setTransition(0);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // recycle the view hierarchy
        UiUtils.recycleViewTree(contentView);
        // Unregistered here to match the registration in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);

        // unset as top activity
        Activity top = BinderAppDelegate.getTopActivity();
        // Cleared only when this is still the top activity, so a newer activity that has already
        // registered is not unset.
        if (top == this) BinderAppDelegate.setTopActivity(null);

        // dismiss progress
        ProgressHelper.dismissFor(this);
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", tag, paused);
        if (paused) {
            // While paused, the dialog is queued instead of committing a fragment transaction;
            // onResume shows it.
            pendingTags.add(tag);
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getSupportFragmentManager(), tag);
        }
    }

    public interface BackStackListener {
        void onChanged();
    }

    public interface BackPressHandler {
        boolean handleBackPress();
    }

    @Override
    public void onNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {

    }

    /**
     * Called for each back stack change; empty by default.
     */
    protected void onBackStackChanged() {

    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context first and FactoryContextWrapper wraps the result, so
        // the branded inflater and resources are looked up first.
        super.attachBaseContext(FactoryContextWrapper.wrap(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase), this));
    }
}
