package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * Base of the list screens. A subclass inflates its own layout into contentView; its list is the
 * ListView with the id android.R.id.list. Progress, errors and dialogs work as in BaseFragment2.
 */
public abstract class BaseSupportFragment extends ListFragment
        implements BaseView, AlertDialogFragment.ButtonListener, AlertDialogFragment.CustomViewProvider {
    protected View contentView;
    private final FragmentDialogs dialogs = new FragmentDialogs(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses set contentView in onCreateView; one left from an earlier view is replaced.
        if (!isWithin(contentView, view)) {
            contentView = view;
        }
    }

    private static boolean isWithin(View child, View root) {
        Object v = child;
        while (v instanceof View) {
            if (v == root) {
                return true;
            }
            v = ((View) v).getParent();
        }
        return false;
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
     * Shows the dialog with this fragment as its target, so AlertDialogFragment finds this
     * fragment as its listener; while paused the dialog waits for onResume.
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
