package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.stubs.AgentStub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;

class AgentClientTest {
    static final String HOST = "127.0.0.1";

    @Test
    void servicesReachTheAgentAndFailOnceClosed() throws IOException {
        try (AgentStub agent = new AgentStub(false)) {
            agent.handScreenFrames("ios-1");
            AgentManagementService service = AgentManagementClientFactory.create(HOST, agent.getPort(), false);
            assertEquals(AgentStub.VERSION, service.getVersion());
            assertEquals(300, service.sendTestData(300).length);
            new ServerSocket(service.getFreePort()).close();

            IosDevicesService ios = AgentManagementClientFactory.createIosService(HOST + ":" + agent.getPort(), 5000, false);
            assertEquals(List.of("ios-1"), ios.getConnectedIosDeviceIds());
            IosAutomationService automation = AgentManagementClientFactory.createIosAutomationService(HOST,
                    agent.getPort(), 5000, false);
            assertEquals(AgentStub.VERSION, automation.getVersion("ios-1"));

            AgentManagementClientFactory.closeClient(service);
            assertThrows(RemoteAccessException.class, service::getVersion);
        }
        int unusedPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            unusedPort = probe.getLocalPort();
        }
        AgentManagementService nobody = AgentManagementClientFactory.create(HOST, unusedPort, false);
        assertThrows(RemoteConnectFailureException.class, nobody::getVersion);
    }

    @Test
    void socketsAreForwardedThroughTheAgentToItsOwnSide() throws IOException {
        try (AgentStub agent = new AgentStub(false); EchoServer echo = new EchoServer()) {
            try (Socket socket = AgentManagementClientFactory.createForwarderSocket(HOST, agent.getPort(), echo.port(), false)) {
                assertArrayEquals("ping".getBytes(), EchoServer.roundTrip(socket, "ping".getBytes()));
            }
            AgentTargetedSocketFactory factory = new AgentTargetedSocketFactory(HOST, agent.getPort(), false);
            try (Socket forwarded = factory.createSocket(HOST, echo.port());
                 Socket direct = factory.createSocket("localhost", echo.port())) {
                assertEquals(agent.getPort(), forwarded.getPort());
                assertArrayEquals("one".getBytes(), EchoServer.roundTrip(forwarded, "one".getBytes()));
                assertEquals(echo.port(), direct.getPort());
                assertArrayEquals("two".getBytes(), EchoServer.roundTrip(direct, "two".getBytes()));
            }
        }
    }

    /** Echoes every connection on loopback until closed. */
    static class EchoServer implements AutoCloseable {
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        EchoServer() throws IOException {
            Thread thread = new Thread(() -> {
                while (true) {
                    try {
                        Socket peer = server.accept();
                        new Thread(() -> {
                            try (peer) {
                                peer.getInputStream().transferTo(peer.getOutputStream());
                            } catch (IOException e) {
                                // peer went away
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return server.getLocalPort();
        }

        static byte[] roundTrip(Socket socket, byte[] data) throws IOException {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return socket.getInputStream().readNBytes(data.length);
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }
}
