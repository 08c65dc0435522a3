package com.belrazo.host;

import com.belrazo.binder.proto.BinderProto.DataMessage;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Stand-in for the desktop-share (DS) server that a meet's screen share connects to: the
 * WebSocket at the meet's desktop_share_conf_url, which CoreSession gives as this server's
 * loopback address. It answers each DataMessage request with a success reply of the request's
 * type (start, stop, join, leave, ...). It relays no screen: the sharing info, caches and blocks
 * it gets are dropped.
 */
public class DesktopShareServer extends WebSocketServer {
    private static DesktopShareServer server;

    private DesktopShareServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setDaemon(true);
    }

    /** The server's ws:// address; the server starts on the loopback interface at first use. */
    static synchronized String url() {
        if (server == null) {
            server = new DesktopShareServer();
            server.start();
            synchronized (server) {
                while (server.getPort() == 0) {
                    try {
                        server.wait();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return "ws://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getPort() + "/ds";
    }

    @Override
    public synchronized void onStart() {
        notifyAll();
    }

    @Override
    public void onMessage(WebSocket client, ByteBuffer message) {
        try {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            DataMessage request = DataMessage.fromBytes(bytes);
            client.send(DataMessage.createBuilder().setType(request.getType()).build().toByteArray());
        } catch (Exception e) {
            client.close();
        }
    }

    @Override
    public void onOpen(WebSocket client, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket client, String message) {
    }

    @Override
    public void onClose(WebSocket client, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket client, Exception e) {
    }
}
