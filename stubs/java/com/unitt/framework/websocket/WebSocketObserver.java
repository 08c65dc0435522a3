// Stand-in for the UnitT WebSocket client (Google Code project, not served): connection events, called on the connection's reader thread.
package com.unitt.framework.websocket;

import java.util.List;

public interface WebSocketObserver {
    void onOpen(String protocol, List<String> extensions);

    void onClose(int statusCode, String message, Exception exception);

    void onError(Exception exception);

    void onPong(String message);

    void onPing(String message);

    /** Called before each incoming frame is handled. */
    void onReceiveData();

    void onBinaryMessage(byte[] message);

    void onTextMessage(String message);

    /** The proxy answered 407 to the CONNECT request. */
    void onProxyAuthFailed();
}
