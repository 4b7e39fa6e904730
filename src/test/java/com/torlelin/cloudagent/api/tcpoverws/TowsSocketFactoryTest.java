/*
 * Sends data from TowsSocketFactory sockets through a local tunnel endpoint stub to a loopback
 * server that echoes five bytes, then sends BYE and closes. The tests check that bytes cross both
 * ways and that the far end's close reaches the socket only after its last bytes. Plain, URI-built
 * and secured factories all work, while a missing endpoint fails with its address in the message.
 */
package com.torlelin.cloudagent.api.tcpoverws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.cloudagent.api.LoopbackServer;
import com.torlelin.stubs.TunnelEndpointStub;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;

import org.junit.jupiter.api.Test;

class TowsSocketFactoryTest {

    @Test
    void bytesGoThroughTheTunnelAndTheEndOfStreamFollowsTheLastBytes() throws Exception {
        try (TunnelEndpointStub endpoint = new TunnelEndpointStub(false); LoopbackServer bye = byeServer()) {
            try (Socket socket = new TowsSocketFactory("127.0.0.1", endpoint.getPort(), false)
                    .createSocket("device.example", bye.port())) {
                InputStream in = exchangeHello(socket);
                // Polls up to 100 times at 20 ms intervals, about two seconds in all, for the far
                // end's close to mark the socket closed.
                for (int i = 0; i < 100 && !socket.isClosed(); i++) {
                    Thread.sleep(20);
                }
                assertTrue(socket.isClosed());
                // Bytes that arrived before the close can still be read from the stream, which
                // then ends with -1.
                assertEquals('B', in.read());
                assertEquals('Y', in.read());
                assertEquals('E', in.read());
                assertEquals(-1, in.read());
            }
            // This factory is built from a full ws URI with a path instead of a host and port.
            try (Socket socket = new TowsSocketFactory(URI.create("ws://127.0.0.1:" + endpoint.getPort() + "/tunnel"), false)
                    .createSocket("device.example", bye.port())) {
                // readAllBytes returns only at end of stream, so this also checks that the close
                // arrives.
                assertArrayEquals("BYE".getBytes(), exchangeHello(socket).readAllBytes());
            }
        }
    }

    @Test
    void securedTunnelGoesThroughWss() throws Exception {
        try (TunnelEndpointStub endpoint = new TunnelEndpointStub(true); LoopbackServer bye = byeServer();
             Socket socket = new TowsSocketFactory("127.0.0.1", endpoint.getPort(), true).createSocket("device", bye.port())) {
            assertArrayEquals("BYE".getBytes(), exchangeHello(socket).readAllBytes());
        }
    }

    @Test
    void noEndpointFailsToConnect() throws IOException {
        int unusedPort = LoopbackServer.unusedPort();
        TowsSocketFactory factory = new TowsSocketFactory("127.0.0.1", unusedPort, false);
        RuntimeException error = assertThrows(RuntimeException.class, () -> factory.createSocket("device", 80));
        // The message starts with the ws URL built from the host and port.
        assertTrue(error.getMessage().startsWith("Could not connect to ws://127.0.0.1:" + unusedPort), error.getMessage());
    }

    /** Echoes the first five bytes of each connection, then answers "BYE" and closes. */
    private static LoopbackServer byeServer() throws IOException {
        return new LoopbackServer(peer -> {
            // LoopbackServer closes the peer when this handler returns, which ends the tunnel.
            peer.getOutputStream().write(peer.getInputStream().readNBytes(5));
            peer.getOutputStream().write("BYE".getBytes());
        });
    }

    /** Sends "hello" and reads it back: single-byte writes wait for a flush. */
    private static InputStream exchangeHello(Socket socket) throws IOException {
        socket.getOutputStream().write('h');
        socket.getOutputStream().write("ello".getBytes());
        InputStream in = socket.getInputStream();
        // Blocks until all five bytes come back, which shows that the pending 'h' went out with
        // the later write.
        assertArrayEquals("hello".getBytes(), in.readNBytes(5));
        return in;
    }
}
