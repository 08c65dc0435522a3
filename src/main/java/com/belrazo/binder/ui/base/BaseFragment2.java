package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * Base of the app's fragments: keeps the root view, shows progress and errors for the screen, and
 * shows dialogs whose buttons call back into this fragment, deferring them while it is paused.
 */
public abstract class BaseFragment2 extends Fragment
        implements BaseView, AlertDialogFragment.ButtonListener, AlertDialogFragment.CustomViewProvider {
    protected View rootView;
    private final FragmentDialogs dialogs = new FragmentDialogs(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for subclasses that look up their views after onCreateView returned the layout.
        rootView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogs.onResume();
    }

    @Override
    public void onPause() {
        dialogs.onPause();
        super.onPause();
    }

    /**
     * Shows the dialog in this fragment's fragment manager with this fragment as its target, so
     * AlertDialogFragment finds this fragment as its listener.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        dialogs.show(dialog, tag);
    }

    @Override
    public void showProgress() {
        dialogs.showProgress();
    }

    @Override
    public void hideProgress() {
        dialogs.hideProgress();
    }

    @Override
    public void showError(String errorMsg) {
        dialogs.showError(errorMsg);
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
    }

    @Override
    public void onNeutral(AlertDialogFragment dialog) {
    }
}
