package com.belrazo.host;

import com.belrazo.binder.proto.BinderProto.DataMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

/**
 * Stand-in for the desktop-share (DS) server that a meet's screen share connects to: the
 * WebSocket at the meet's desktop_share_conf_url, which CoreSession gives as this server's
 * loopback address. It answers each DataMessage request with a success reply of the request's
 * type (start, stop, join, leave, ...). It relays no screen: the sharing info, caches and blocks
 * it gets are dropped.
 */
public class DesktopShareServer {
    private static ServerSocket server;

    /** The server's ws:// address; the server starts on the loopback interface at first use. */
    static synchronized String url() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the desktop-share stand-in", e);
            }
            daemon(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = server.accept();
                            daemon(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            });
        }
        return "ws://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/ds";
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "desktop-share-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The opening handshake, then one reply frame per binary request until the client closes. */
    private static void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String key = null;
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (line.toLowerCase(Locale.US).startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0F;
                int b1 = in.readUnsignedByte();
                long length = b1 & 0x7F;
                length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x8) {
                    send(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    send(out, 0xA, payload);
                } else if (opcode == 0x2) {
                    DataMessage request = DataMessage.fromBytes(payload);
                    send(out, 0x2, DataMessage.createBuilder().setType(request.getType()).build().toByteArray());
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
