/*
 * Process-wide proxy settings read by WebSocketClient.connect; while proxyEnabled is false the
 * others are ignored.
 */
package com.belrazo.binder.reactor;

public class ProxyConfig {

    public static boolean proxyEnabled = false;
    public static String proxyHost = "";
    public static int proxyPort = 0;
    public static String proxyUserName = "";
    public static String proxyPassword = "";
}
