/*
 * Socket factory that diverts connections aimed at one agent host. A matching request for
 * host:port is instead connected to host:remotePort, and the FW header carrying the requested port
 * is sent first. Requests for other hosts connect directly. Each connect-and-forward path shares
 * the constructor's resolved address, its delegate factory and a 60-second connect timeout.
 */
package com.torlelin.cloudagent.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.apache.log4j.Logger;

/**
 * A socketfactory which makes each forwarded socket send an enable message
 */
public class AgentTargetedSocketFactory extends SocketFactory {
	private String remoteHost;
	private int remotePort;
	private InetAddress address;
	/**
	 * Connect timeout in milliseconds for forwarded sockets only.
	 */
	private int defaultConnectionTimeout = 60000;
	private final SocketFactory delegate;
	public static Logger _log = Logger.getLogger(AgentTargetedSocketFactory.class);

	/**
	 * Resolves remoteHost once, and an unknown host fails construction with IllegalStateException.
	 * When secured is true, the delegate is the SSL factory from GlobalTrustConf, otherwise the
	 * platform default.
	 */
	public AgentTargetedSocketFactory(String remoteHost, int remotePort, boolean secured) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		if (secured) {
			delegate = GlobalTrustConf.instance().getSslSocketFactory();
		} else {
			delegate = getDefault();
		}
		try {
			this.address = InetAddress.getByName(remoteHost);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("remote host " + remoteHost + " unknown", e);
		}
	}
	
	
	/**
	 * A case-insensitive name match forwards at once. Otherwise each resolved address's host name
	 * is compared with remoteHost. A resolution failure is logged and returns false, so the
	 * connection goes direct.
	 */
	private boolean shouldForward (String hostname) {
		if (hostname.equalsIgnoreCase(remoteHost)) {
			return true;
		}
		
		try {
			for (InetAddress addr: InetAddress.getAllByName(hostname)) {
				if (addr.getHostName().equalsIgnoreCase(remoteHost)) {
					return true;
				}
			}
			return false;
		} catch (UnknownHostException e) {
			_log.warn("cannot get addr from hostName", e);
			return false;
		}
	}
	
	/**
	 * Compares against the address resolved in the constructor.
	 */
	private boolean shouldForward(InetAddress addr) {
		return addr.equals(address);
	}

	/**
	 * Returns an unconnected delegate socket, so a later connect on it sends no header.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	/**
	 * For example, with host equal to remoteHost and port 5555, the socket connects to
	 * host:remotePort and sends FW followed by 5555. Other hosts connect to host:5555 through the
	 * delegate.
	 */
	@Override
	public Socket createSocket(String host, int forwardedPort) throws IOException {
		if (shouldForward(host)) {
			Socket socket = delegate.createSocket();
			socket.connect(new InetSocketAddress(host, remotePort), defaultConnectionTimeout);
			return configureSocket(forwardedPort, socket);
		} else {
			return delegate.createSocket(host, forwardedPort);
		}
	}

	/**
	 * Closes the socket if writing the header fails, so a half-configured socket is never
	 * returned.
	 */
	private Socket configureSocket(int forwardedPort, Socket socket) throws IOException {
		try {
			return AgentManagementClientFactory.configureForwarderSocket(socket, forwardedPort);
		} catch (IOException e) {
			try {socket.close();} catch (Exception e1) {}
			throw e;
		}
	}

	@Override
	public Socket createSocket(String host, int forwardedPort, InetAddress localAddress, int localPort) throws IOException {
		// Binds the local end before connecting. On a bind or connect failure the socket is closed
		// and the exception rethrown.
		if (shouldForward(host)) {
			Socket socket = delegate.createSocket();
			try {
				socket.bind(new InetSocketAddress(localAddress,localPort));
				socket.connect(new InetSocketAddress(host, remotePort), defaultConnectionTimeout);
			} catch (IOException e) {
				try {socket.close();} catch (Exception e1) {}
				throw e;
			}
			return configureSocket(forwardedPort, socket);
		} else {
			// This non-forwarded branch uses the platform default factory rather than delegate, as
			// do the InetAddress overloads below.
			return getDefault().createSocket(host, forwardedPort, localAddress, localPort);
		}
	}

	@Override
	public Socket createSocket(InetAddress remoteAddress, int forwardedPort) throws IOException {
		if (shouldForward(remoteAddress)) {
			Socket socket = delegate.createSocket();
			socket.connect(new InetSocketAddress(remoteAddress, remotePort), defaultConnectionTimeout);
			return configureSocket(forwardedPort, socket);
		} else {
			return getDefault().createSocket(remoteAddress, forwardedPort);
		}
	}

	@Override
	public Socket createSocket(InetAddress remoteAddress, int forwardedPort, InetAddress localAddress, int localPort) throws IOException {
		if (shouldForward(remoteAddress)) {
			Socket socket = delegate.createSocket();
			try {
				socket.bind(new InetSocketAddress(localAddress,localPort));
				socket.connect(new InetSocketAddress(remoteAddress, remotePort), defaultConnectionTimeout);
			} catch (IOException e) {
				try {socket.close();} catch (Exception e1) {}
				throw e;
			}
			return configureSocket(forwardedPort, socket);
		} else {
			return getDefault().createSocket(remoteAddress, forwardedPort, localAddress, localPort);
		}
	}
}
