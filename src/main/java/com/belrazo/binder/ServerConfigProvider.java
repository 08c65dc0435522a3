/*
 * Hands the app delegate one lazily created ServerConfig holding fixed server addresses, user
 * agent, version code, cross-DC switch and email domain.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.app.AppConfigProvider;

public class ServerConfigProvider implements AppConfigProvider {

    /**
     * Each getter returns a constant. getVersionCode gives the same number as AppInfoProvider, and
     * the resource servers match SDKConstant's RSC_SERVER values.
     */
    private class ServerConfig implements AppConfig {

        @Override
        public String getDomainUrl() {
            return "https://portal.example";
        }

        @Override
        public String getWssUrl() {
            return "wss://portal.example/board?client_id=YOUR_CLIENT_ID&a=";
        }

        @Override
        public String getUserAgent() {
            return "Platform Android";
        }

        @Override
        public int getVersionCode() {
            return 171106;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }

        @Override
        public String getResourceServerCN() {
            return "https://rscn.platform.example";
        }

        @Override
        public String getResourceServerUS() {
            return "https://rsc.platform.example";
        }

        @Override
        public String getDomainEmail() {
            return "portal.example";
        }
    }

    private ServerConfig provider;

    @Override
    public AppConfig getProvider() {
        // Double-checked creation: the second null check inside the lock stops two concurrent
        // first calls from each building a config. The lock is the ServerConfig class, so it is
        // shared by all provider instances.
        if(provider == null) {
            synchronized (ServerConfig.class) {
                if(provider == null) {
                    provider = new ServerConfig();
                }
            }
        }
        return provider;
    }
}
