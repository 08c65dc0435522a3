// Stand-in for the UnitT WebSocket client (Google Code project, not served): the RFC 6455 opening handshake.
package com.unitt.framework.websocket;

import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WebSocketHandshake {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final WebSocketConnectConfig config;
    private String sentKey;

    public WebSocketHandshake(WebSocketConnectConfig config) {
        this.config = config;
    }

    public WebSocketConnectConfig getServerConfig() {
        return config;
    }

    /** A fresh random 16-byte key, base64 encoded. */
    protected String getClientSecKey() {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        return Base64.encodeToString(nonce, Base64.NO_WRAP);
    }

    byte[] buildRequest() {
        WebSocketConnectConfig server = getServerConfig();
        URI url = server.getUrl();
        String path = url.getRawPath() == null || url.getRawPath().isEmpty() ? "/" : url.getRawPath();
        if (url.getRawQuery() != null) {
            path += "?" + url.getRawQuery();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        int port = url.getPort();
        headers.put("Host", port == -1 ? url.getHost() : url.getHost() + ":" + port);
        headers.put("Upgrade", "websocket");
        headers.put("Connection", "Upgrade");
        headers.put("Sec-WebSocket-Version", "13");
        for (HandshakeHeader header : server.getClientHeaders()) {
            headers.put(header.getKey(), header.getValue());
        }
        sentKey = getClientSecKey();
        headers.put("Sec-WebSocket-Key", sentKey);
        StringBuilder request = new StringBuilder("GET ").append(path).append(" HTTP/1.1\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        request.append("\r\n");
        return request.toString().getBytes(UTF8);
    }

    /** Checks the status line and headers of the server's answer; throws when it refuses. */
    void verifyResponse(String statusLine, Map<String, String> headers) throws IOException {
        if (statusLine == null || !statusLine.matches("HTTP/1\\.[01] 101.*")) {
            throw new IOException("Handshake refused: " + statusLine);
        }
        String upgrade = headers.get("upgrade");
        if (upgrade == null || !"websocket".equals(upgrade.toLowerCase(Locale.US))) {
            throw new IOException("Handshake refused: no websocket upgrade");
        }
        if (getServerConfig().isVerifySecurityKey()) {
            String accept = headers.get("sec-websocket-accept");
            if (accept == null || !accept.trim().equals(expectedAccept(sentKey))) {
                throw new IOException("Handshake refused: Sec-WebSocket-Accept does not match");
            }
        }
    }

    static String expectedAccept(String key) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return Base64.encodeToString(sha1.digest((key + GUID).getBytes(UTF8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
