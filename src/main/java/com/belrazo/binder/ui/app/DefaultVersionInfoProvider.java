/*
 * Returns a new anonymous VersionInfo on every call, with a fixed name and the same version code
 * as DefaultAppConfigProvider's config.
 */
package com.belrazo.binder.ui.app;

public class DefaultVersionInfoProvider implements VersionInfoProvider {

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo() {
            @Override
            public String getVersionName() {
                return "4.0.23";
            }

            @Override
            public int getVersionCode() {
                return 171106;
            }
        };
    }
}
