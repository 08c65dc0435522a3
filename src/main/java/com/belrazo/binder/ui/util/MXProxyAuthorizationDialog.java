package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.View;

/**
 * The proxy warning and the proxy sign-in dialog. They are raised from the application, not from
 * a screen, so they are shown through MXAlertDialog, which opens its own dialog activity from any
 * context.
 */
public class MXProxyAuthorizationDialog {

    public interface OnOkListener {
        void onOk();
    }

    public interface AuthorizationListener {
        void onSubmit();

        void onCancel();
    }

    public static void show(Context context, String message, int okResId, final OnOkListener listener) {
        MXAlertDialog.showMessageWithPositive(context, message, okResId, new MXAlertDialog.CancelListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }

    public static void show(Context context, String title, View contentView, int okResId,
                            final AuthorizationListener listener) {
        MXAlertDialog.showCustomView(context, title, contentView, okResId, new MXAlertDialog.CustomConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onSubmit();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
