package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Progress, errors and dialogs of BaseFragment2 and BaseSupportFragment: dialogs are shown with the
 * fragment as their target, and those requested while it is paused wait for onResume.
 */
final class FragmentDialogs {
    private final Fragment fragment;
    private boolean paused;
    /**
     * Dialogs requested while paused, keyed by tag; shown in onResume. A second request with the
     * same tag replaces the first.
     */
    private final Map<String, DialogFragment> pendingDialogs = new LinkedHashMap<>();

    FragmentDialogs(Fragment fragment) {
        this.fragment = fragment;
    }

    void onResume() {
        paused = false;
        for (Map.Entry<String, DialogFragment> entry : pendingDialogs.entrySet()) {
            showNow(entry.getValue(), entry.getKey());
        }
        pendingDialogs.clear();
    }

    void onPause() {
        paused = true;
    }

    /**
     * Shows the dialog in the fragment's fragment manager with the fragment as its target, so
     * AlertDialogFragment finds the fragment as its listener.
     */
    void show(DialogFragment dialog, String tag) {
        Log.i(fragment.getClass().getSimpleName(), "showDialog(), tag={}, paused={}", tag, paused);
        if (paused || fragment.getFragmentManager() == null) {
            pendingDialogs.put(tag, dialog);
        } else {
            showNow(dialog, tag);
        }
    }

    private void showNow(DialogFragment dialog, String tag) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            if (dialog.getTargetFragment() == null) {
                dialog.setTargetFragment(fragment, 0);
            }
            dialog.show(fm, tag);
        }
    }

    void showProgress() {
        ProgressHelper.show(fragment.getActivity());
    }

    void hideProgress() {
        ProgressHelper.dismiss2();
    }

    void showError(String errorMsg) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
