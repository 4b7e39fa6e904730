package com.torlelin.cloudagent.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A server on loopback for the tests: each connection runs its handler in a thread of its own. */
public class LoopbackServer implements AutoCloseable {
    public interface Handler {
        void handle(Socket peer) throws IOException;
    }

    /**
     * Bound at field initialisation, which is why the constructor declares IOException. Port 0
     * picks a free port; the backlog is 50 and it listens on loopback only.
     */
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public LoopbackServer(Handler handler) throws IOException {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket peer = server.accept();
                    // Each peer gets its own thread, so a slow handler never holds up accept.
                    new Thread(() -> {
                        // Closing the peer when the handler returns ends the other side's input
                        // stream.
                        try (peer) {
                            handler.handle(peer);
                        } catch (IOException e) {
                            // peer went away
                        }
                    }).start();
                } catch (IOException e) {
                    // accept throws once close() closes the server socket, which ends the loop.
                    return;
                }
            }
        });
        // A daemon thread, so an open server does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Echoes every connection until it closes. */
    public static LoopbackServer echo() throws IOException {
        return new LoopbackServer(peer -> peer.getInputStream().transferTo(peer.getOutputStream()));
    }

    public static byte[] roundTrip(Socket socket, byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
        // readNBytes blocks until data.length bytes arrive or the stream ends; fewer bytes mean
        // the peer closed early.
        return socket.getInputStream().readNBytes(data.length);
    }

    /** A port where nothing listens: one that was free a moment ago. */
    public static int unusedPort() throws IOException {
        // Another process may take the port before it is used.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
