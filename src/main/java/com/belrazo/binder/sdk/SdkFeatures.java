package com.belrazo.binder.sdk;

/**
 * Features that an application embedding the SDK can switch off; all are on by default.
 */
public class SdkFeatures {
    private static boolean downloadEnabled = true;

    public static boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public static void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
    }
}
