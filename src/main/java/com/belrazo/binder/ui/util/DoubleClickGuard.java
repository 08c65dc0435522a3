package com.belrazo.binder.ui.util;

/**
 * This utils class is used to prevent the double click, if the time gap between two clicks is less
 * than 1000ms, then the second click will be ignored
 */
public class DoubleClickGuard {

    /**
     * One timestamp shared by every caller, so clicks on different views within one second also
     * count as fast.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        boolean isFast = false;
        long curClickTime = System.currentTimeMillis();

        // The bound is inclusive. Every call moves lastClickTime, so a steady stream of quick
        // clicks keeps being rejected.
        if ((curClickTime - lastClickTime) <= 1000L) {
            isFast = true;
        }

        lastClickTime = curClickTime;
        return isFast;
    }
}
