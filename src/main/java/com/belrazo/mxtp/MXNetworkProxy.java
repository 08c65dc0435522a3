package com.belrazo.mxtp;

/**
 * Network proxy settings handed to the media engines when they join (audio, video, desktop share).
 */
public class MXNetworkProxy {
    // Proxy host
    public String proxy;
    public int port;

    // Whether name and pass are sent to the proxy
    public boolean authorization;
    public String name;
    public String pass;

    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;

    @Override
    public String toString() {
        return "MXNetworkProxy={" + proxy + ":" + port + " auth:" + authorization + "}";
    }
}
