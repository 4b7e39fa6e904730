/*
 * Stand-in for the device-lab agent, a server that commands devices and is not rebuilt here. It
 * listens on one loopback port as the agent does: a connection that opens with 'F','W' and a
 * 4-byte port is piped to that port on loopback, any other is HTTP, served by Spring's HTTP invoker
 * exporter at /remoting/<name>. Each service answers only the calls that this project makes, from
 * its input; devices are not rebuilt, so screen frames are the ones its starter hands it.
 * /remoting/fileUpload stores the uploaded file under its name in a temporary folder.
 */
package com.torlelin.stubs;

import com.torlelin.cloudagent.api.AgentManagementService;
import com.torlelin.cloudagent.api.AndroidExecutionPlanFacade;
import com.torlelin.cloudagent.api.IosAutomationService;
import com.torlelin.cloudagent.api.IosDevicesService;
import com.torlelin.cloudagent.api.IosExecutionPlanFacade;
import com.torlelin.cloudagent.api.IosScreenClient;
import com.torlelin.cloudagent.api.wp.WPDevicesService;
import com.torlelin.ehm.api.EhmFacade;
import com.torlelin.ehm.api.EhmSessionInfo;
import com.torlelin.ehm.api.EhmSessionState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

public class AgentStub implements Closeable {
    public static final String VERSION = "agent-stub-1.0";

    /** One screen frame of a device: its image bytes and, for the sliced layout, its JSON text. */
    public record Frame(byte[] image, String json) {
    }

    /** A stored upload: the name and timeout of its form, and where its bytes were stored. */
    public record Upload(String name, long timeout, Path file) {
    }

    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    private final HttpServer httpServer;
    private final ServerSocket serverSocket;
    private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
    private final Map<String, EhmSessionState> ehmSessions = new ConcurrentHashMap<>();
    private final Map<String, List<Frame>> screenFrames = new ConcurrentHashMap<>();
    private final BlockingQueue<String> endedScreens = new LinkedBlockingQueue<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Path uploadFolder = Files.createTempDirectory("agent-stub-uploads");

    /**
     * @param secured serve TLS on the port, with the key store that javax.net.ssl.keyStore names
     */
    public AgentStub(boolean secured) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        export("AgentService", AgentManagementService.class, this::agentService);
        export("IosServices", IosDevicesService.class, this::iosServices);
        export("WPServices", WPDevicesService.class, (method, args) -> switch (method) {
            case "startScreenServer" -> startScreenServer((String) args[0], true);
            default -> throw new UnsupportedOperationException(method);
        });
        export("IosAutomationService", IosAutomationService.class, (method, args) -> switch (method) {
            case "getVersion" -> VERSION;
            default -> throw new UnsupportedOperationException(method);
        });
        export("EhmFacade", EhmFacade.class, this::ehmFacade);
        Map<String, EhmSessionState> iosPlans = new ConcurrentHashMap<>();
        export("IosExecutionPlanFacade", IosExecutionPlanFacade.class, (m, a) -> executionPlan(iosPlans, m, a));
        Map<String, EhmSessionState> androidPlans = new ConcurrentHashMap<>();
        export("AndroidExecutionPlanFacade", AndroidExecutionPlanFacade.class, (m, a) -> executionPlan(androidPlans, m, a));
        httpServer.createContext("/remoting/fileUpload", this::receiveUpload);
        httpServer.start();

        ServerSocketFactory factory = secured ? SSLServerSocketFactory.getDefault() : ServerSocketFactory.getDefault();
        serverSocket = factory.createServerSocket(0, 50, loopback);
        daemon(this::acceptConnections);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Hands the frames that the screen server of this device sends, in order. */
    public void handScreenFrames(String deviceId, Frame... frames) {
        screenFrames.put(deviceId, List.of(frames));
    }

    /** The next device whose screen server was ended by its client's 0 byte, or null after the wait. */
    public String awaitEndedScreen(long millis) throws InterruptedException {
        return endedScreens.poll(millis, TimeUnit.MILLISECONDS);
    }

    public List<Upload> getUploads() {
        return uploads;
    }

    @Override
    public void close() {
        closeQuietly(serverSocket);
        httpServer.stop(0);
        open.forEach(AgentStub::closeQuietly);
    }

    private void export(String name, Class<?> type, Answer answer) {
        Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> switch (method.getName()) {
                    case "toString" -> "AgentStub " + name;
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> answer.answer(method.getName(), args);
                });
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(service);
        exporter.setServiceInterface(type);
        exporter.afterPropertiesSet();
        httpServer.createContext("/remoting/" + name, exporter);
    }

    /** Answers 200 with "stored:<path>", or 400 with the reason when the form is not complete. */
    private void receiveUpload(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, byte[]> parts = new HashMap<>();
            FileItemIterator items = new FileUpload().getItemIterator(formOf(exchange));
            while (items.hasNext()) {
                FileItemStream item = items.next();
                try (InputStream in = item.openStream()) {
                    parts.put(item.getFieldName(), in.readAllBytes());
                }
            }
            byte[] name = parts.get("name");
            byte[] timeout = parts.get("timeout");
            byte[] data = parts.get("fileData");
            if (name == null || timeout == null || data == null) {
                throw new IllegalArgumentException("The form needs name, timeout and fileData");
            }
            long ttl = Long.parseLong(new String(timeout, StandardCharsets.UTF_8));
            if (ttl <= 0) {
                throw new IllegalArgumentException("The timeout must be positive, not " + ttl);
            }
            String fileName = new String(name, StandardCharsets.UTF_8);
            Path file = uploadFolder.resolve(Path.of(fileName).getFileName());
            Files.write(file, data);
            uploads.add(new Upload(fileName, ttl, file));
            reply = "stored:" + file;
        } catch (FileUploadException | IllegalArgumentException e) {
            status = 400;
            reply = e.getMessage();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static RequestContext formOf(HttpExchange exchange) {
        return new RequestContext() {
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                String length = exchange.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Integer.parseInt(length);
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
    }

    private Object agentService(String method, Object[] args) throws IOException {
        return switch (method) {
            case "getVersion" -> VERSION;
            case "sendTestData" -> new byte[(Integer) args[0]];
            case "getFreePort" -> {
                try (ServerSocket probe = new ServerSocket(0)) {
                    yield probe.getLocalPort();
                }
            }
            default -> throw new UnsupportedOperationException(method);
        };
    }

    private Object iosServices(String method, Object[] args) throws IOException {
        return switch (method) {
            case "getConnectedIosDeviceIds" -> new ArrayList<>(screenFrames.keySet());
            case "startScreenServer" -> startScreenServer((String) args[0],
                    (Integer) args[1] == IosScreenClient.SLICING_ALGORITHM);
            default -> throw new UnsupportedOperationException(method);
        };
    }

    private Object ehmFacade(String method, Object[] args) {
        return switch (method) {
            case "createStaForSessionId" -> {
                EhmSessionState state = newState((EhmSessionInfo) args[0]);
                ehmSessions.put(state.getSessionId(), state);
                yield state;
            }
            case "getCurrentSate" -> new ArrayList<>(ehmSessions.values());
            case "getEhmSessionPerDevice" -> ehmSessions.values().stream()
                    .filter(state -> state.getDeviceId().equals(args[0])).findFirst().orElse(null);
            case "removeStaBySessionId" -> ehmSessions.computeIfPresent((String) args[1],
                    (id, state) -> state.getDeviceId().equals(args[0]) ? null : state);
            default -> throw new UnsupportedOperationException(method);
        };
    }

    private static Object executionPlan(Map<String, EhmSessionState> sessions, String method, Object[] args) {
        return switch (method) {
            case "start" -> sessions.put(((EhmSessionInfo) args[0]).getSessionId(), newState((EhmSessionInfo) args[0]));
            case "updateLastUse" -> sessions.computeIfPresent((String) args[0], (id, state) -> new EhmSessionState(state,
                    state.getStaredTime(), System.currentTimeMillis(), state.getPort(), true, state.getExecutionType(),
                    state.getSocketPort()));
            case "stop" -> sessions.remove(args[0]);
            case "getCurrentSate" -> new ArrayList<>(sessions.values());
            default -> throw new UnsupportedOperationException(method);
        };
    }

    private static EhmSessionState newState(EhmSessionInfo info) {
        long now = System.currentTimeMillis();
        return new EhmSessionState(info, now, now, 0, true, info.getExecutionType(), null);
    }

    private int startScreenServer(String deviceId, boolean sliced) throws IOException {
        List<Frame> frames = screenFrames.get(deviceId);
        if (frames == null) {
            throw new IllegalArgumentException("No device " + deviceId);
        }
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        open.add(server);
        daemon(() -> serveScreen(server, deviceId, frames.iterator(), sliced));
        return server.getLocalPort();
    }

    /** Each request byte 1 gets the next frame; a 0 byte ends the connection. */
    private void serveScreen(ServerSocket server, String deviceId, Iterator<Frame> frames, boolean sliced) {
        try (server; Socket socket = server.accept()) {
            InputStream in = socket.getInputStream();
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            int request;
            while ((request = in.read()) == 1 && frames.hasNext()) {
                Frame frame = frames.next();
                out.writeInt(frame.image().length);
                out.write(frame.image());
                if (sliced) {
                    byte[] json = frame.json() == null ? new byte[0] : frame.json().getBytes(StandardCharsets.UTF_8);
                    out.writeInt(json.length);
                    out.write(json);
                }
                out.flush();
            }
            if (request == 0) {
                endedScreens.add(deviceId);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(server);
        }
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                open.add(client);
                daemon(() -> dispatch(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void dispatch(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] head = in.readNBytes(2);
            if (head.length < 2) {
                throw new EOFException();
            }
            Socket target;
            if (head[0] == 'F' && head[1] == 'W') {
                target = new Socket(InetAddress.getLoopbackAddress(), in.readInt());
            } else {
                target = new Socket(InetAddress.getLoopbackAddress(), httpServer.getAddress().getPort());
                target.getOutputStream().write(head);
            }
            open.add(target);
            daemon(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            closeQuietly(client);
            open.remove(client);
        }
    }

    private void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
            open.remove(from);
            open.remove(to);
        }
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task, "agent-stub");
        thread.setDaemon(true);
        thread.start();
    }

    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
