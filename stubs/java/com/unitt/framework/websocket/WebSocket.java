// Stand-in for the UnitT WebSocket client (Google Code project, not served): an open or opening connection.
package com.unitt.framework.websocket;

public interface WebSocket {
    /** Connects in the background; the observer hears onOpen or onClose. */
    void open();

    void close();

    void sendMessage(byte[] message);

    void sendMessage(String message);

    void ping(String message);
}
