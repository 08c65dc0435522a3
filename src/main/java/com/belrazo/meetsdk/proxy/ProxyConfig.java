/*
 * Resolves the system's HTTP proxy for one configured URL and attaches the user name and password
 * saved for that proxy's host and port. refresh clears the result, queries the default
 * ProxySelector, then loads credentials; setCredentials and clearCredentials store or remove them
 * through PreferenceStore and update the in-memory settings only after a proxy was resolved.
 */
package com.belrazo.meetsdk.proxy;

import android.text.TextUtils;

import com.belrazo.mxtp.MXNetworkProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class ProxyConfig {
    private static ProxyConfig instance;

    public static ProxyConfig getInstance() {
        if (instance == null) {
            instance = new ProxyConfig();
        }
        return instance;
    }

    private String url;
    private MXNetworkProxy settings;

    private ProxyConfig() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Settings are cleared first, so an empty or malformed URL, or no HTTP proxy, leaves getProxy
     * returning null.
     */
    public void refresh() {
        this.settings = null;
        resolveProxy();
        loadCredentials();
    }

    // Picks the first HTTP proxy the system selects for the configured URL.
    private void resolveProxy() {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ProxySelector proxySelector = ProxySelector.getDefault();
            List<Proxy> proxyList = proxySelector.select(new URI(url));
            for (int i = 0; proxyList != null && i < proxyList.size(); i++) {
                Proxy proxy = proxyList.get(i);
                // Direct and SOCKS entries are skipped; the first HTTP entry with a socket address
                // wins and ends the loop.
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                    settings = new MXNetworkProxy();
                    InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                    // getHostName may run a reverse lookup when the address holds only an IP, and
                    // the result becomes part of the credential key.
                    settings.proxy = proxyAddress.getHostName();
                    settings.port = proxyAddress.getPort();
                    settings.authorization = false;

                    settings.httpEnabled = true;
                    settings.httpsEnabled = false;
                    settings.socket5Enabled = false;
                    break;
                }
            }
        } catch (URISyntaxException e) {}
    }

    // Credentials are stored per "host:port" of the resolved proxy.
    private void loadCredentials() {
        if (settings == null) {
            return;
        }

        // For proxy host example.net on port 8080 the keys are "example.net:8080_user:" and
        // "example.net:8080_pass:".
        String strKey = settings.proxy + ":" + settings.port;
        final String strKeyUser = strKey + "_user:";
        final String strUser = PreferenceStore.getInstance().getString(strKeyUser, null);
        final String strKeyPass = strKey + "_pass:";
        final String strPass = PreferenceStore.getInstance().getString(strKeyPass, null);
        // Credentials apply only when both keys exist; a user name without a password leaves
        // authorization off.
        if (strUser != null && strPass != null) {
            settings.name = strUser;
            settings.authorization = true;

            // An empty password is stored as-is, so it skips decryption.
            if (strPass.isEmpty()) {
                settings.pass = strPass;
            } else {
                try {
                    CredentialCipher decoder = new CredentialCipher("<encryption-key>", "<initial-vector>");
                    byte[] bytesDecoded = decoder.decode(strPass);
                    // Surrounding whitespace is trimmed from the decrypted text.
                    settings.pass = new String(bytesDecoded).trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    settings.name = null;
                    settings.pass = null;
                    settings.authorization = false;
                }
            }
        }
    }

    /**
     * Has no effect when refresh resolved no proxy, since saveCredentials needs settings.
     */
    public void setCredentials(String userName, String pass) {
        if (userName != null && pass != null) {
            saveCredentials(userName, pass);
        }
    }

    private void saveCredentials(String userName, String pass) {
        if (userName != null && pass != null && settings != null) {
            String strKey = settings.proxy + ":" + settings.port;
            String strKeyUser = strKey + "_user:";
            String strKeyPass = strKey + "_pass:";

            PreferenceStore.getInstance().putString(strKeyUser, userName);
            settings.name = userName;
            settings.pass = pass;
            settings.authorization = true;

            try {
                if (pass.isEmpty()) {
                    PreferenceStore.getInstance().putString(strKeyPass, pass);
                } else {
                    CredentialCipher encoder = new CredentialCipher("<encryption-key>", "<initial-vector>");
                    // The password is encrypted with the same parameters loadCredentials decodes
                    // with and stored as Base64.
                    String passEncoded = CredentialCipher.toBase64(encoder.encrypt(settings.pass));
                    PreferenceStore.getInstance().putString(strKeyPass, passEncoded);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes both keys for the current host and port only; credentials saved for other proxies
     * stay stored.
     */
    public void clearCredentials() {
        if (settings != null) {
            String strKey = settings.proxy + ":" + settings.port;
            String strKeyUser = strKey + "_user:";
            String strKeyPass = strKey + "_pass:";

            PreferenceStore.getInstance().removeKey(strKeyUser);
            PreferenceStore.getInstance().removeKey(strKeyPass);

            settings.name = null;
            settings.pass = null;
            settings.authorization = false;
        }
    }

    public MXNetworkProxy getProxy() {
        return settings;
    }
}
