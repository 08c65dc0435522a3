// Stand-in for the UnitT WebSocket client (Google Code project, not served): builds a connection over a plain java.net socket.
package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

public final class SimpleSocketFactory {
    private SimpleSocketFactory() {
    }

    public static WebSocket create(WebSocketConnectConfig config, WebSocketObserver observer) {
        return new WebSocketClientConnection(observer, new NetworkSocket(), config);
    }
}
