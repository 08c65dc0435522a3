package com.belrazo.isdk;

/**
 * Proxy settings passed to BelrazoSdk.setOption. Fields are public and default to false, 0 or
 * null.
 */
public class ProxyConfig {
    /**
     * Whether HTTP proxy connection is enabled
     */
    public boolean httpEnabled;

    /**
     * Whether SOCKS5 proxy connection is enabled
     */
    public boolean socks5Enabled;

    /**
     * Whether HTTPS proxy connection is enabled
     */
    public boolean httpsEnabled;

    /**
     * Whether the connection using the proxy succeeded
     */
    public boolean succeeded;

    /**
     * Number of tries to connect via proxy
     */
    public int tryCount;

    /**
     * Proxy address
     */
    public String proxy;

    /**
     * Proxy port
     */
    public int port;

    /**
     * Whether the proxy uses authentication
     */
    public boolean authentication;

    /**
     * User name for proxy authentication
     */
    public String username;

    /**
     * Password for proxy authentication
     */
    public String password;

    @Override
    public String toString() {
        // Labels differ from field names: socks5Enabled prints as socket5Enabled and succeeded as
        // isSuccessed.
        return  "httpEnabled=[" + httpEnabled + "]" +
                ", socket5Enabled=[" + socks5Enabled + "]" +
                ", httpsEnabled=[" + httpsEnabled + "]" +
                ", isSuccessed=[" + succeeded + "]" +
                ", tryCounts=[" + tryCount + "]" +
                ", proxy=[" + proxy + "]" +
                ", port=[" + port + "]" +
                ", authentication=[" + authentication + "]" +
                ", name=[" + username + "]" +
                ", pass=[" + (password == null ? null : "******") + "]";
    }

}
