/*
 * Fetches device screen images over a forwarded socket. The constructor runs init, which asks the
 * remote phone service to start a screen server and forwards a socket to the port it returns; an
 * IOException during that setup only marks the client closed. Each getOneImage or
 * getOneSlicedImage call writes one request byte, then reads a 4-byte big-endian length followed
 * by that many bytes. Any IOException in an exchange closes the client for good, and close sends a
 * zero byte before shutting the socket.
 */
package com.torlelin.cloudagent.api.wp;

import com.torlelin.cloudagent.api.AgentManagementClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class WPScreenClient {
    private final static Logger log = Logger.getLogger(WPScreenClient.class);

    private int serverPort;
    private String serverHost;
    private String deviceId;
    private Socket connection;
    /**
     * Set when setup fails, when an exchange fails or when close runs, and never reset, so from
     * then on both image methods throw at once.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);

    //commands
    public static final int WP_ASK_SCREEN = 1;

    public WPScreenClient(int serverPort, String serverHost, String deviceId) {
        this.serverPort = serverPort;
        this.serverHost = serverHost;
        this.deviceId = deviceId;
        init();
    }


    private void init() {
        log.trace("WPScreenClient - init (start screen server)");
        WPDevicesService wpService = null;
        try {
            log.trace("Starting Windows Phone screen server");
            wpService = AgentManagementClientFactory
                    .createWPService(serverHost,serverPort, 60000, false);
            int screenServerPort = wpService.startScreenServer(deviceId);
            log.trace("Screen server was started with port: " + screenServerPort);
            connection = AgentManagementClientFactory.createForwarderSocket(serverHost, serverPort, screenServerPort, false);
        } catch (IOException e) {
            log.warn("Could not create socket to screen server", e);
            closed.set(true);
        } finally {
            if (wpService != null) {
                AgentManagementClientFactory.closeClient(wpService);
            }
        }
    }


    /**
     * Reads two length-prefixed blocks in order: first the slice bytes, then a JSON block that is
     * decoded as UTF-8.
     */
    public WPSlicedImage getOneSlicedImage() throws IOException {
        if (closed.get()) {
            throw new IOException("Client already closed.");
        }

        try {
            connection.getOutputStream().write(WP_ASK_SCREEN);
            DataInputStream in = new DataInputStream(connection.getInputStream());


            // ReadSlices
            int size = in.readInt();
            // A negative slice length is an error, but zero is accepted here and leaves the slice
            // data null in the result.
            if (size < 0) {
                throw new IOException("Could not retrieve image.");
            }

            byte[] arrSlicesByteData = null;
            if (size > 0) {
                // Reading the body straight from the socket stream keeps the byte order intact,
                // because DataInputStream adds no buffer and readInt has consumed exactly four
                // bytes.
                arrSlicesByteData = readBytes(connection.getInputStream(), size);
            }


            // The JSON length must be positive, so zero fails here even though an empty slice
            // block was accepted above.
            int nJsonSize = in.readInt();
            if (nJsonSize <= 0) {
                throw new IOException("Could not retrieve image. No Json size.");
            }

            byte[] arrJsonByteData = readBytes(connection.getInputStream(), nJsonSize);

            String strJsonMetadata = new String(arrJsonByteData, "UTF-8");

            return new WPSlicedImage(arrSlicesByteData, strJsonMetadata);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Sends the same request byte as getOneSlicedImage but expects a single length-prefixed block
     * with no JSON. A length of zero or less fails, so an empty array is never returned.
     */
    public byte[] getOneImage() throws IOException {
        if (closed.get()) {
            throw new IOException("Client already closed.");
        }

        try {
            connection.getOutputStream().write(WP_ASK_SCREEN);
            DataInputStream in = new DataInputStream(connection.getInputStream());

            int size = in.readInt();
            if (size <= 0) {
                throw new IOException("Could not retrieve image.");
            }


            return readBytes(connection.getInputStream(), size);
        } catch (IOException e) {
            close();
            throw e;
        }
    }


    /**
     * Loops because read may return fewer bytes than asked, and each pass takes at most 8192
     * bytes. For a size of 20000, at least three reads (8192, 8192, 3616) are needed. End of
     * stream before size bytes arrive throws. The buffer starts at min(size, 8192), so a large
     * announced length is not allocated up front.
     */
    private static byte[] readBytes(InputStream input, int size) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, chunk.length));
        int remaining = size;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new IOException("Could not retrieve image.");
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    /**
     * Can be called repeatedly: it marks the client closed first, and on later calls the socket
     * already reports closed, so nothing more is written. Failures of the zero-byte write and of
     * the socket close are both ignored.
     */
    public void close() {
        closed.set(true);
        if (connection != null && (!connection.isClosed())) {
            try {
                connection.getOutputStream().write(0);
            } catch (IOException e1) {
                // ok
            }
            try {
                connection.close();
            } catch (IOException e) {
                // ok
            }
        }
    }
}
