/*
 * Supplies the app's version to the UI layer: each getVersionInfo call builds a new anonymous
 * VersionInfo that returns a fixed name and code, and the code matches
 * ServerConfig.getVersionCode.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.VersionInfo;
import com.belrazo.binder.ui.app.VersionInfoProvider;

public class AppInfoProvider implements VersionInfoProvider {

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo() {
            @Override
            public String getVersionName() {
                return "4.0.21";
            }

            @Override
            public int getVersionCode() {
                return 171106;
            }
        };
    }
}
