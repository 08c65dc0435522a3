package com.belrazo.binder.ui.util;

import android.support.v4.app.FragmentActivity;

/**
 * Records whether an MXAlertDialog dialog is up, and on which activity.
 */
public class DialogStateUtils {
    private static boolean dialogShown;
    private static String hostActivity;

    public static void setDialogShown(boolean shown, FragmentActivity activity) {
        dialogShown = shown;
        hostActivity = shown && activity != null ? activity.getClass().getName() : null;
    }
}
