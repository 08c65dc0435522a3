package com.belrazo.isdk;

/**
 * Settings passed to BelrazoSdk.init. All fields are public, and unset ones stay null or false.
 */
public class SdkConfig {
    /**
     * the app name
     */
    public String appName;

    /**
     * Cache path for the SDK data
     */
    public String cachePath;

    /**
     * WebSocket server domain
     */
    public String domainWss;

    /**
     * Server domain URL
     */
    public String domainUrl;

    /**
     * Whether the cross DC feature is enabled
     */
    public boolean crossDcEnabled;

    /**
     * US resource domain URL
     */
    public String domainResourceUrlUs;

    /**
     * CN resource domain URL
     */
    public String domainResourceUrlCn;

    /**
     * Proxy configuration
     */
    public ProxyConfig proxyConfig;

    /**
     * Whether a proxy is used
     */
    public boolean hasProxy;

    /**
     * Whether long connection push notification is off
     */
    public boolean longConnectionPushOff;

    /**
     * Whether subscription data is off
     */
    public boolean subscriptionDataOff;

    /**
     * email domain
     */
    public String domainEmail;

    /**
     * directory of the native libraries
     */
    public String nativeLibraryDir;

    @Override
    public String toString() {
        // Labels differ from field names: crossDcEnabled prints as isCrossDCEnable, and a null
        // proxyConfig prints as n/a. nativeLibraryDir follows the closing bracket with no comma.
        return "appName=[" + appName + "], cachePath=[" + cachePath + "], domainWss=[" + domainWss + "], domainUrl=[" + domainUrl + "], isCrossDCEnable=["
                + crossDcEnabled + "], domainResourceURL_CN=[" + domainResourceUrlCn + "], domainResourceURL_US=[" + domainResourceUrlUs
                + "], isLongConnectionPushNotificationOff=[" + longConnectionPushOff + "], isSubscriptionDataOff=[" + subscriptionDataOff + "], domainEmail=["
                + domainEmail + "], hasProxy=[" + hasProxy + "], proxy config=[" + ((proxyConfig == null) ? "n/a" : proxyConfig.toString()) + "]" + "nativeLibraryDir=[" + nativeLibraryDir + "]";
    }

}
