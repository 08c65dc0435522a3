/*
 * Hands out one lazily created AppConfig per provider instance, and every value in it is a
 * constant. getProvider builds it on the first call and returns the same object afterwards.
 */
package com.belrazo.binder.ui.app;

public class DefaultAppConfigProvider implements AppConfigProvider {

    private ProductionAppConfig provider;

    @Override
    public AppConfig getProvider() {
        // The second null check inside the lock stops a thread that waited on the lock from
        // replacing a config another thread has just built; the lock is the class object, shared
        // by all providers.
        if (provider == null) {
            synchronized (ProductionAppConfig.class) {
                if (provider == null)
                    provider = new ProductionAppConfig();
            }
        }
        return provider;
    }

    /**
     * Inner, non-static class, so each config holds a reference to the provider that built it.
     */
    private class ProductionAppConfig implements AppConfig {

        @Override
        public String getDomainUrl() {
            return "https://www.acme.example";
        }

        @Override
        public String getWssUrl() {
            return "wss://wss.acme.example:443";
        }

        @Override
        public String getUserAgent() {
            return "Acme Android";
        }

        @Override
        public int getVersionCode() {
            return 171106;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return true;
        }

        @Override
        public String getResourceServerCN() {
            return "https://rscn.acme.example";
        }

        @Override
        public String getResourceServerUS() {
            return "https://rsc.acme.example";
        }

        @Override
        public String getDomainEmail() {
            return "acme.example";
        }
    }

}
