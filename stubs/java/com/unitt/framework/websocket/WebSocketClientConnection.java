// Stand-in for the UnitT WebSocket client (Google Code project, not served): an RFC 6455 client connection with an optional HTTP CONNECT proxy.
package com.unitt.framework.websocket;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebSocketClientConnection implements WebSocket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int OP_CONTINUATION = 0x0;
    private static final int OP_TEXT = 0x1;
    private static final int OP_BINARY = 0x2;
    private static final int OP_CLOSE = 0x8;
    private static final int OP_PING = 0x9;
    private static final int OP_PONG = 0xA;

    private final WebSocketObserver observer;
    private final NetworkSocketFacade network;
    private final WebSocketConnectConfig config;
    private final SecureRandom random = new SecureRandom();
    private OutputStream out;
    private volatile boolean closed;

    public WebSocketClientConnection(WebSocketObserver observer, NetworkSocketFacade network, WebSocketConnectConfig config) {
        this.observer = observer;
        this.network = network;
        this.config = config;
    }

    protected WebSocketHandshake getHandshake() {
        return new WebSocketHandshake(config);
    }

    @Override
    public void open() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "websocket-" + config.getUrl());
        reader.setDaemon(true);
        reader.start();
    }

    private void runConnection() {
        int closeCode = 1006;
        String closeMessage = "connection lost";
        Exception failure = null;
        try {
            URI url = config.getUrl();
            boolean secure = "wss".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme());
            int port = url.getPort() != -1 ? url.getPort() : (secure ? 443 : 80);
            InputStream in;
            if (config.getProxyHost() != null && config.getProxyHost().length() > 0) {
                network.connect(config.getProxyHost(), config.getProxyPort());
                if (!connectThroughProxy(url.getHost(), port)) {
                    observer.onProxyAuthFailed();
                    network.close();
                    return;
                }
            } else {
                network.connect(url.getHost(), port);
            }
            if (secure) {
                network.startTls(url.getHost(), port);
            }
            in = network.getInputStream();
            out = network.getOutputStream();

            WebSocketHandshake handshake = getHandshake();
            synchronized (this) {
                out.write(handshake.buildRequest());
                out.flush();
            }
            String status = readLine(in);
            Map<String, String> headers = readHeaders(in);
            handshake.verifyResponse(status, headers);
            String protocol = headers.get("sec-websocket-protocol");
            List<String> extensions = new ArrayList<>();
            if (headers.get("sec-websocket-extensions") != null) {
                extensions.addAll(Arrays.asList(headers.get("sec-websocket-extensions").split("\\s*,\\s*")));
            }
            observer.onOpen(protocol, extensions);
            int[] close = readFrames(new DataInputStream(in));
            closeCode = close[0];
            closeMessage = "closed by server";
        } catch (Exception e) {
            failure = closed ? null : e;
            if (closed) {
                closeCode = 1000;
                closeMessage = "closed";
            }
        } finally {
            closed = true;
            network.close();
        }
        if (failure != null) {
            observer.onError(failure);
        } else {
            observer.onClose(closeCode, closeMessage, null);
        }
    }

    private boolean connectThroughProxy(String host, int port) throws IOException {
        OutputStream proxyOut = network.getOutputStream();
        InputStream proxyIn = network.getInputStream();
        StringBuilder request = new StringBuilder();
        request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(host).append(':').append(port).append("\r\n");
        if (config.getProxyUserName() != null && config.getProxyUserName().length() > 0) {
            String credentials = config.getProxyUserName() + ":" + (config.getProxyPassword() != null ? config.getProxyPassword() : "");
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.encodeToString(credentials.getBytes(UTF8), Base64.NO_WRAP)).append("\r\n");
        }
        request.append("\r\n");
        proxyOut.write(request.toString().getBytes(UTF8));
        proxyOut.flush();
        String status = readLine(proxyIn);
        readHeaders(proxyIn);
        if (status != null && status.matches("HTTP/1\\.[01] 2\\d\\d.*")) {
            return true;
        }
        if (status != null && status.matches("HTTP/1\\.[01] 407.*")) {
            return false;
        }
        throw new IOException("Proxy refused CONNECT: " + status);
    }

    /** Reads frames until the server closes; returns the close status code. */
    private int[] readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream fragments = new ByteArrayOutputStream();
        int fragmentedOpcode = -1;
        while (true) {
            int b0 = in.readUnsignedByte();
            observer.onReceiveData();
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            boolean masked = (b1 & 0x80) != 0;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            if (masked) {
                mask = new byte[4];
                in.readFully(mask);
            }
            if (length > Integer.MAX_VALUE) {
                throw new IOException("Frame too large: " + length);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            switch (opcode) {
                case OP_PING:
                    observer.onPing(new String(payload, UTF8));
                    sendFrame(OP_PONG, payload);
                    break;
                case OP_PONG:
                    observer.onPong(new String(payload, UTF8));
                    break;
                case OP_CLOSE:
                    int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                    if (!closed) {
                        sendFrame(OP_CLOSE, payload.length >= 2 ? Arrays.copyOf(payload, 2) : new byte[0]);
                    }
                    return new int[]{code};
                case OP_TEXT:
                case OP_BINARY:
                case OP_CONTINUATION:
                    if (opcode != OP_CONTINUATION) {
                        fragmentedOpcode = opcode;
                        fragments.reset();
                    }
                    fragments.write(payload);
                    if (fin) {
                        byte[] message = fragments.toByteArray();
                        fragments.reset();
                        if (fragmentedOpcode == OP_TEXT) {
                            observer.onTextMessage(new String(message, UTF8));
                        } else {
                            observer.onBinaryMessage(message);
                        }
                    }
                    break;
                default:
                    throw new IOException("Unknown opcode " + opcode);
            }
        }
    }

    private synchronized void sendFrame(int opcode, byte[] payload) {
        if (out == null) {
            throw new IllegalStateException("WebSocket is not open");
        }
        try {
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(0x80 | payload.length);
            } else if (payload.length <= 0xFFFF) {
                frame.write(0x80 | 126);
                frame.write(payload.length >>> 8);
                frame.write(payload.length);
            } else {
                frame.write(0x80 | 127);
                long len = payload.length;
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) (len >>> shift));
                }
            }
            byte[] mask = new byte[4];
            random.nextBytes(mask);
            frame.write(mask);
            for (int i = 0; i < payload.length; i++) {
                frame.write(payload[i] ^ mask[i % 4]);
            }
            out.write(frame.toByteArray());
            out.flush();
        } catch (IOException e) {
            observer.onError(e);
        }
    }

    @Override
    public void sendMessage(byte[] message) {
        sendFrame(OP_BINARY, message);
    }

    @Override
    public void sendMessage(String message) {
        sendFrame(OP_TEXT, message.getBytes(UTF8));
    }

    @Override
    public void ping(String message) {
        sendFrame(OP_PING, message != null ? message.getBytes(UTF8) : new byte[0]);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (out != null) {
            sendFrame(OP_CLOSE, new byte[]{(byte) (1000 >>> 8), (byte) (1000 & 0xFF)});
        }
        network.close();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            throw new EOFException("Connection closed during handshake");
        }
        return new String(line.toByteArray(), UTF8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }
}
