package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.util.Log;

/**
 * The proxy warning and the proxy sign-in dialog. They are raised from the application, not from
 * a screen, so they are shown on the activity in front; with none, as an overlay window when the
 * app may draw one.
 */
public class MXProxyAuthorizationDialog {
    private static final String TAG = MXProxyAuthorizationDialog.class.getSimpleName();

    public interface OnOkListener {
        void onOk();
    }

    public interface AuthorizationListener {
        void onSubmit();

        void onCancel();
    }

    public static void show(Context context, String message, int okResId, final OnOkListener listener) {
        Context host = getHost(context);
        if (host == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOk();
                        }
                    }
                });
        showDialog(host, builder);
    }

    public static void show(Context context, String title, View contentView, int okResId,
                            final AuthorizationListener listener) {
        Context host = getHost(context);
        if (host == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle(title)
                .setView(contentView)
                .setCancelable(false)
                .setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSubmit();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        showDialog(host, builder);
    }

    /**
     * The activity in front, else the application when the app may draw overlay windows, else
     * null.
     */
    private static Context getHost(Context context) {
        Activity activity = ForegroundMonitor.getInstance(context).getResumedActivity();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        if (UiUtils.canDrawOverlays(context)) {
            return context.getApplicationContext();
        }
        Log.w(TAG, "No screen to show the proxy dialog on");
        return null;
    }

    private static void showDialog(Context host, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        if (!(host instanceof Activity) && dialog.getWindow() != null) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "The proxy dialog can't be shown", e);
        }
    }
}
