package com.belrazo.binder.ui.widget;

import android.app.DialogFragment;

/**
 * Keeps the date or time picker dialog a screen has open, so the screen can close it when it goes
 * away.
 */
public class DateTimePickerListener {
    private final DialogFragment dialog;

    public DateTimePickerListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
