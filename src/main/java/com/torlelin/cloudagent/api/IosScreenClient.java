/*
 * Fetches device screen images one at a time over a socket. The constructor uses a short-lived
 * IosDevicesService client to start a screen server for the device with the chosen algorithm, then
 * opens a forwarded socket to the returned port. Each fetch writes request byte 1 and reads a
 * length-prefixed reply, and close writes byte 0 and closes the socket. Any IOException during
 * setup or a fetch leaves the client closed, after which every fetch throws IOException.
 */
package com.torlelin.cloudagent.api;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class IosScreenClient {

    private static final Logger _log = Logger.getLogger(IosScreenClient.class);

    /**
     * Algorithm codes passed to startScreenServer; the four-argument constructor picks
     * SLICING_ALGORITHM.
     */
    public static final int SLICING_ALGORITHM = 1;
    public static final int CACHING_ALGORITHM = 2;
    public static final int VALERIA_ALGORITHM = 3;

    private int serverPort;
    private String serverHost;
    private String deviceId;
    private int algorithmType;
    private Socket connection;
    private boolean secured;
    /**
     * Set when setup fails, when any fetch fails, or when close is called, and checked at the
     * start of each fetch. AtomicBoolean makes a close on another thread visible here.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);

    public IosScreenClient(final int serverPort, final String serverHost, final String deviceId, final boolean secured) {
        this(serverPort, serverHost, deviceId, SLICING_ALGORITHM, secured);
    }

    public IosScreenClient(final int serverPort, final String serverHost, final String deviceId, final int algorithmType, final boolean secured) {
        this.serverPort = serverPort;
        this.serverHost = serverHost;
        this.deviceId = deviceId;
        this.algorithmType = algorithmType;
        this.secured = secured;

        // Setup runs during construction, so a failed setup yields an already closed object
        // instead of a thrown exception.
        init();
    }

    private void init() {

        IosDevicesService iosService = null;

        try {
            iosService = AgentManagementClientFactory.createIosService(serverHost, serverPort, 60000, secured);
            int screenServerPort = iosService.startScreenServer(deviceId, algorithmType);
            connection = AgentManagementClientFactory.createForwarderSocket(serverHost, serverPort, screenServerPort, secured);
        } catch (IOException e) {
            _log.warn("Could not create socket to screen server", e);
            closed.set(true);
        } finally {
            // The service client is needed only to start the screen server and is closed on
            // success and failure alike, while the forwarded socket stays open.
            if (iosService != null) {
                AgentManagementClientFactory.closeClient(iosService);
            }
        }
    }

    public IosSlicedImage getOneSlicedImage() throws IOException {

        if (closed.get()) {
            throw new IOException("Client already closed.");
        }
        try {
            // Writes 1 as the request for one reply.
            connection.getOutputStream().write(1);

            // Read size of buffers:
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // Reply layout: an int slice length, the slice bytes, an int JSON length, then the
            // JSON bytes. DataInputStream reads the ints big-endian.
            int size = in.readInt();

            // A negative length is an error. Zero is accepted and leaves the slice data null.
            if (size < 0) {
                throw new IOException("Could not retrieve image.");
            }

            byte[] arrSlicesByteData = null;

            if (size > 0) {
                // Read Slices image bit map byte array's:
                arrSlicesByteData = readBytes(in, size);
            }


            // Read Json buffer
            int nJsonSize = in.readInt();

            // Unlike the slice data, the JSON part must be non-empty or the fetch fails.
            if (nJsonSize <= 0) {
                // no Json message
                throw new IOException("Could not retrieve image. No Json size.");
            }

            // Read Json array:
            byte[] arrJsonByteData = readBytes(in, nJsonSize);

            String strJsonMetadata = new String(arrJsonByteData, "UTF-8");

            return new IosSlicedImage(arrSlicesByteData, strJsonMetadata);

        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public byte[] getOneImage() throws IOException {

        if (closed.get()) {
            throw new IOException("Client already closed.");
        }
        try {
            connection.getOutputStream().write(1);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            int size = in.readInt();

            // Unlike the sliced reply, a zero length is rejected here too.
            if (size <= 0) {
                throw new IOException("Could not retrieve image.");
            }
            return readBytes(in, size);

        } catch (IOException e) {
            close();
            throw e;
        }
    }


    private static byte[] readBytes(final DataInputStream in, final int size) throws IOException {
        // readNBytes blocks until size bytes arrive or the stream ends, so a shorter array means
        // the peer closed the connection mid-image.
        byte[] data = in.readNBytes(size);
        if (data.length < size) {
            throw new IOException("Could not retrieve image. Connection closed.");
        }
        return data;
    }

    public void close() {

        // Marked closed first so fetches fail fast even if closing the socket fails.
        closed.set(true);

        // connection is null when setup failed before the socket opened. close may also run twice,
        // once from a failed fetch and once from the caller.
        if (connection != null && !connection.isClosed()) {
            try {
                // Writes 0 as a closing signal. Failures here and on close are ignored because the
                // client is being shut down.
                connection.getOutputStream().write(0);
            } catch (IOException e) {
                // Kill the Log warning
            }
            try {
                connection.close();
            } catch (IOException e) {
                // Kill the Log warning
            }
        }
    }
}
