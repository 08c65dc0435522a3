/*
 * Fixed settings read by the app: server and socket URLs, user agent, mail domain, version code
 * and data-centre options.
 */
package com.belrazo.binder.ui.app;

public interface AppConfig {
    String getDomainUrl();
    String getWssUrl();
    String getUserAgent();
    String getDomainEmail();
    int getVersionCode();
    boolean isCrossDCEnabled();
    String getResourceServerCN();
    String getResourceServerUS();
}
