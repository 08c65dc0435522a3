package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's fragments: keeps the root view, shows progress and errors for the screen, and
 * shows dialogs whose buttons call back into this fragment, deferring them while it is paused.
 */
public abstract class BaseFragment2 extends Fragment
        implements BaseView, AlertDialogFragment.ButtonListener, AlertDialogFragment.CustomViewProvider {
    protected View rootView;
    private boolean paused;
    /**
     * Dialogs requested while paused, keyed by tag; shown in onResume. A second request with the
     * same tag replaces the first.
     */
    private final Map<String, DialogFragment> pendingDialogs = new LinkedHashMap<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for subclasses that look up their views after onCreateView returned the layout.
        rootView = view;
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        for (Map.Entry<String, DialogFragment> entry : pendingDialogs.entrySet()) {
            showDialogNow(entry.getValue(), entry.getKey());
        }
        pendingDialogs.clear();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Shows the dialog in this fragment's fragment manager with this fragment as its target, so
     * AlertDialogFragment finds this fragment as its listener.
     */
    public void showDialog3(DialogFragment dialog, String tag) {
        Log.i(getClass().getSimpleName(), "showDialog(), tag={}, paused={}", tag, paused);
        if (paused || getFragmentManager() == null) {
            pendingDialogs.put(tag, dialog);
        } else {
            showDialogNow(dialog, tag);
        }
    }

    private void showDialogNow(DialogFragment dialog, String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            if (dialog.getTargetFragment() == null) {
                dialog.setTargetFragment(this, 0);
            }
            dialog.show(fm, tag);
        }
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showError(String errorMsg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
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
