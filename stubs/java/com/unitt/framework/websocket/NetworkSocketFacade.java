// Stand-in for the UnitT WebSocket client (Google Code project, not served): the byte stream under a connection.
package com.unitt.framework.websocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface NetworkSocketFacade {
    /** Opens a plain TCP connection (through the proxy when one is set). */
    void connect(String host, int port) throws IOException;

    /** Wraps the open connection in TLS for the given host. */
    void startTls(String host, int port) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close();
}
