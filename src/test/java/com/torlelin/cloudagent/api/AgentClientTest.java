/*
 * Checks the client factory against an in-process agent stub. The management, iOS device and iOS
 * automation proxies all reach the agent, and a closed or unconnected proxy fails on its first
 * call. Sockets reach a loopback echo server either through the agent or directly, depending on
 * the host asked for.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.stubs.AgentStub;

import java.io.IOException;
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
            // Registers the device id with no frames, so that the iOS service lists it.
            agent.handScreenFrames("ios-1");
            AgentManagementService service = AgentManagementClientFactory.create(HOST, agent.getPort(), false);
            assertEquals(AgentStub.VERSION, service.getVersion());
            assertEquals(300, service.sendTestData(300).length);
            // Binding and closing a server socket on the returned port throws unless that port is
            // really free here, which holds because the stub runs in this process.
            new ServerSocket(service.getFreePort()).close();

            // This factory method takes host and port as one "host:port" string.
            IosDevicesService ios = AgentManagementClientFactory.createIosService(HOST + ":" + agent.getPort(), 5000, false);
            assertEquals(List.of("ios-1"), ios.getConnectedIosDeviceIds());
            IosAutomationService automation = AgentManagementClientFactory.createIosAutomationService(HOST,
                    agent.getPort(), 5000, false);
            assertEquals(AgentStub.VERSION, automation.getVersion("ios-1"));

            AgentManagementClientFactory.closeClient(service);
            assertThrows(RemoteAccessException.class, service::getVersion);
        }
        // Creating a proxy to a port where nothing listens does not throw; only the first call
        // fails, with a connect failure.
        int unusedPort = LoopbackServer.unusedPort();
        AgentManagementService nobody = AgentManagementClientFactory.create(HOST, unusedPort, false);
        assertThrows(RemoteConnectFailureException.class, nobody::getVersion);
    }

    @Test
    void socketsAreForwardedThroughTheAgentToItsOwnSide() throws IOException {
        try (AgentStub agent = new AgentStub(false); LoopbackServer echo = LoopbackServer.echo()) {
            try (Socket socket = AgentManagementClientFactory.createForwarderSocket(HOST, agent.getPort(), echo.port(), false)) {
                assertArrayEquals("ping".getBytes(), LoopbackServer.roundTrip(socket, "ping".getBytes()));
            }
            AgentTargetedSocketFactory factory = new AgentTargetedSocketFactory(HOST, agent.getPort(), false);
            try (Socket forwarded = factory.createSocket(HOST, echo.port());
                 Socket direct = factory.createSocket("localhost", echo.port())) {
                assertEquals(agent.getPort(), forwarded.getPort());
                assertArrayEquals("one".getBytes(), LoopbackServer.roundTrip(forwarded, "one".getBytes()));
                assertEquals(echo.port(), direct.getPort());
                assertArrayEquals("two".getBytes(), LoopbackServer.roundTrip(direct, "two".getBytes()));
            }
        }
    }
}
