/*
 * Stand-in for the network-virtualization (NV) server, which shapes devices' network traffic and
 * is not rebuilt here. On a loopback port it reads one JSON request per connection, answers one
 * JSON reply and closes. It keeps each id's configuration; since it shapes no traffic, the figures
 * that getstatistics reports are the ones its starter records for the id.
 */
package com.torlelin.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.torlelin.cloudagent.api.CloudNvStats;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NvServerStub implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, JsonObject> configurations = new ConcurrentHashMap<>();
    /** Ids that were ever configured: their traffic is metered, shaped or not. */
    private final Set<String> metered = ConcurrentHashMap.newKeySet();
    private final Map<String, CloudNvStats> traffic = new ConcurrentHashMap<>();

    public NvServerStub() throws IOException {
        AgentStub.daemon(this::acceptConnections);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Records the traffic figures that getstatistics reports for the id: bytes, over milliseconds. */
    public void recordTraffic(String id, long incomingPackets, long outgoingPackets, long incomingTotal,
                              long outgoingTotal, long timeframe) {
        CloudNvStats stats = new CloudNvStats();
        stats.id = id;
        stats.incomingpackets = incomingPackets;
        stats.outgoingpackets = outgoingPackets;
        stats.incomingtotal = incomingTotal;
        stats.outgoingtotal = outgoingTotal;
        stats.timeframe = timeframe;
        traffic.put(id, stats);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptConnections() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                AgentStub.daemon(() -> answer(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(Socket socket) {
        try (socket) {
            JsonObject reply;
            try {
                // the client does not close its side, so exactly one JSON value is read
                JsonReader reader = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                reply = handle(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (JsonParseException | IllegalStateException e) {
                reply = errorCode(1);
            }
            socket.getOutputStream().write(reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away
        }
    }

    private JsonObject handle(JsonObject request) {
        String command = request.has("command") ? request.get("command").getAsString() : "";
        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
        String id = data.has("id") ? data.get("id").getAsString() : "";
        switch (command) {
            case "setipconfig":
                configurations.put(id, data);
                metered.add(id);
                return errorCode(0);
            case "removeipconfig":
                return errorCode(configurations.remove(id) == null ? 5 : 0);
            case "getstatistics":
                JsonObject reply = new JsonObject();
                if (!metered.contains(id)) {
                    reply.add("result", errorCode(4));
                    return reply;
                }
                CloudNvStats stats = traffic.getOrDefault(id, new CloudNvStats());
                stats.id = id;
                reply.add("result", errorCode(0));
                reply.add("data", new Gson().toJsonTree(stats));
                return reply;
            default:
                return errorCode(2);
        }
    }

    private static JsonObject errorCode(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("errorcode", code);
        return result;
    }
}
