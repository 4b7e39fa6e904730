/*
 * Stand-in for the WebSocket tunnel endpoint, a server that commands devices and is not rebuilt
 * here. It accepts a WebSocket whose path ends in /experi_ws_forward, connects to the port of its
 * query on loopback and pipes binary frames both ways; when either side closes, it closes the other.
 */
package com.torlelin.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class TunnelEndpointStub extends WebSocketServer implements Closeable {
    private static final Pattern FORWARD = Pattern.compile("/experi_ws_forward\\?(?:.*&)?port=(\\d+)");
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * @param secured serve wss, with the key store that javax.net.ssl.keyStore names
     */
    public TunnelEndpointStub(boolean secured) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        if (secured) {
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(SSLContext.getDefault()));
        }
        setDaemon(true);
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Matcher forward = FORWARD.matcher(handshake.getResourceDescriptor());
        if (!forward.find()) {
            conn.close(CloseFrame.POLICY_VALIDATION, "Not a forward: " + handshake.getResourceDescriptor());
            return;
        }
        try {
            Socket target = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(forward.group(1)));
            conn.setAttachment(target);
            AgentStub.daemon(() -> {
                byte[] buffer = new byte[8192];
                try (target; InputStream in = target.getInputStream()) {
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        conn.send(Arrays.copyOf(buffer, read));
                    }
                } catch (IOException e) {
                    // the target or the WebSocket closed
                } finally {
                    conn.close();
                }
            });
        } catch (IOException e) {
            conn.close(CloseFrame.TRY_AGAIN_LATER, e.getMessage());
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        Socket target = conn.getAttachment();
        try {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            target.getOutputStream().write(bytes);
        } catch (IOException e) {
            conn.close();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.close(CloseFrame.REFUSE, "Binary frames only");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Socket target = conn.getAttachment();
        if (target != null) {
            AgentStub.closeQuietly(target);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            conn.close();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
