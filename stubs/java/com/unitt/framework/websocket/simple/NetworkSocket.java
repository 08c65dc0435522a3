// Stand-in for the UnitT WebSocket client (Google Code project, not served): a java.net socket, with TLS layered on when asked.
package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.NetworkSocketFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class NetworkSocket implements NetworkSocketFacade {
    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    private Socket socket;

    @Override
    public void connect(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        socket.setTcpNoDelay(true);
    }

    @Override
    public void startTls(String host, int port) throws IOException {
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
        tls.startHandshake();
        socket = tls;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
