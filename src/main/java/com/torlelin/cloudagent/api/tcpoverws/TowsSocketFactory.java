/*
 * Creates tunnelled sockets: each createSocket call builds a ws or wss URI to a fixed forwarding
 * endpoint on the configured host, carries the requested port as a query parameter and returns a
 * connected OurWs. The host passed to createSocket is ignored, every variant ends in the
 * two-argument one, and local addresses and ports are dropped.
 */
package com.torlelin.cloudagent.api.tcpoverws;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Provides implementation for tunneling TCP via WebSockets
 *
 */
public class TowsSocketFactory extends SocketFactory {
    private final String originalHostName;
    private final int originalHostPort;
    private final boolean secureHost;
    private String additionalInfo;
    /**
     * Path placed before the forwarding endpoint; stays empty with the host-and-port constructor.
     */
    private String urlPath = "";

    public TowsSocketFactory(final String originalHostName, final int originalHostPort, boolean secureHost) {
        this.originalHostName = originalHostName;
        this.originalHostPort = originalHostPort;
        this.secureHost = secureHost;
    }

    public TowsSocketFactory(final URI uri, boolean secureHost) {
        this.originalHostName = uri.getHost();
        // Same default ports as OurWs.init: 80 for http or ws, 443 for https or wss, -1 otherwise.
        if (uri.getPort() == -1) {
            if ("http".equalsIgnoreCase(uri.getScheme()) || "ws".equalsIgnoreCase(uri.getScheme())) {
                this.originalHostPort = 80;
            } else if ("https".equalsIgnoreCase(uri.getScheme()) || "wss".equalsIgnoreCase(uri.getScheme())) {
                this.originalHostPort = 443;
            } else {
                this.originalHostPort = -1;
            }
        } else {
            this.originalHostPort = uri.getPort();
        }

        // A non-null path is given a leading slash if it lacks one before being joined to the
        // authority.
        if (uri.getPath() != null) {
            urlPath = uri.getPath();
            if (!urlPath.startsWith("/")) {
                urlPath = "/" + urlPath;
            }
        }
        this.secureHost = secureHost;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // secureHost alone picks wss or ws, whatever scheme the constructor's URI had.
        String scheme = secureHost ? "wss" : "ws";

        URI uri = URI.create(scheme + "://" + originalHostName + ":" + originalHostPort + urlPath +
                "/experi_ws_forward?port=" + port);
        OurWs ws = new OurWs();
        // init connects before returning and reports failure as a RuntimeException; a null
        // additionalInfo makes OurWs use the URI as its log prefix.
        ws.init(uri, additionalInfo);
        return ws;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return createSocket(address.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address, port);
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
