/*
 * Runs a local agent stub and a one-shot loopback greeting server, then talks to the agent in two
 * ways. First it uses a management service proxy to print the version, the length of a 1024-byte
 * test-data reply and a free port, and then closes the proxy. Then it opens a socket that the
 * factory forwards through the agent to the greeter's port, and exchanges one length-prefixed UTF
 * string each way.
 */
package com.torlelin.example;

import com.torlelin.cloudagent.api.AgentManagementClientFactory;
import com.torlelin.cloudagent.api.AgentManagementService;
import com.torlelin.stubs.AgentStub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A caller of the library: it starts the agent stand-in, calls the agent's service and opens a
 * socket forwarded through the agent to a server on the agent's side.
 */
public class AgentExample {

    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        // Port 0 with backlog 1 on loopback gives the greeter an ephemeral port that only this
        // host can reach; try-with-resources closes it and the stub after both exchanges.
        try (AgentStub agent = new AgentStub(false);
             ServerSocket greeter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AgentManagementService service = AgentManagementClientFactory.create(host, agent.getPort(), false);
            System.out.println("agent version: " + service.getVersion());
            System.out.println("test data asked: 1024 bytes, received: " + service.sendTestData(1024).length + " bytes");
            System.out.println("free port on the agent: " + service.getFreePort());
            AgentManagementClientFactory.closeClient(service);

            // Accepts exactly one connection, so only one forwarded exchange is served.
            Thread server = new Thread(() -> {
                try (Socket peer = greeter.accept()) {
                    String name = new DataInputStream(peer.getInputStream()).readUTF();
                    new DataOutputStream(peer.getOutputStream()).writeUTF("hello " + name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            server.start();
            try (Socket forwarded = AgentManagementClientFactory.createForwarderSocket(host, agent.getPort(),
                    greeter.getLocalPort(), false)) {
                new DataOutputStream(forwarded.getOutputStream()).writeUTF("caller");
                System.out.println("through the agent: " + new DataInputStream(forwarded.getInputStream()).readUTF());
            }
        }
    }
}
