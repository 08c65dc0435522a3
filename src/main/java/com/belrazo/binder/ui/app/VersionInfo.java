/*
 * Version name and numeric version code of the app build.
 */
package com.belrazo.binder.ui.app;

public interface VersionInfo {
    String getVersionName();
    int getVersionCode();
}
