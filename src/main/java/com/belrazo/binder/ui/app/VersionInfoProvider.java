/*
 * Single-method source of VersionInfo; DefaultVersionInfoProvider returns fixed values.
 */
package com.belrazo.binder.ui.app;

public interface VersionInfoProvider {
    VersionInfo getVersionInfo();
}
