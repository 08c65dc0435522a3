package com.belrazo.binder.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

/**
 * Count-down shown in a progress dialog with the seconds left. The dialog opens on the first tick,
 * which CountDownTimer delivers as soon as it starts, and closes in onFinish, so a subclass that
 * overrides onFinish calls super.
 */
public class ProgressCountdownTimer extends CountDownTimer {
    private final ProgressDialog dialog;

    public ProgressCountdownTimer(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.setMessage(String.valueOf((millisUntilFinished + 999) / 1000));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
