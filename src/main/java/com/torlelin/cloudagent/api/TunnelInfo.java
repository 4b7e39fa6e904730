/*
 * Holds one tunnel's details and can be serialized: who requested it and from which host, its
 * name, the listening and forwarded ports, an id, and a last-used time in epoch milliseconds. Only
 * the id decides equality and the hash code. The full constructor copies the id from the listen
 * port, so two entries built on the same listen port count as the same tunnel.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.util.Date;

public class TunnelInfo implements Serializable {
	String requestorName;
	String requestorHost;
	String tunnelName;
	int listenPort;
	int forwardedPort;
	long tunnelId;
	long lastUsedTime;

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves tunnelId at 0 until setTunnelId is called, so all instances made this way are equal
	 * to one another.
	 */
	public TunnelInfo() {
	}

	public TunnelInfo(String requestorName, String requestorHost,
			String tunnelName, int listenPort, int forwardedPort,
			long lastUsedTime) {
		super();
		this.requestorName = requestorName;
		this.requestorHost = requestorHost;
		this.tunnelName = tunnelName;
		this.listenPort = listenPort;
		this.forwardedPort = forwardedPort;
		// The id is copied from the listen port once, at construction; a later setListenPort does
		// not change it.
		tunnelId = this.listenPort;
		this.lastUsedTime = lastUsedTime;
	}

	public String getTunnelName() {
		return tunnelName;
	}

	public long getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(long tunnelId) {
		this.tunnelId = tunnelId;
	}

	public String getRequestorName() {
		return requestorName;
	}

	public void setRequestorName(String requestorName) {
		this.requestorName = requestorName;
	}

	public String getRequestorHost() {
		return requestorHost;
	}

	public void setRequestorHost(String requestorHost) {
		this.requestorHost = requestorHost;
	}

	public int getListenPort() {
		return listenPort;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getForwardedPort() {
		return forwardedPort;
	}

	public void setForwardedPort(int forwardedPort) {
		this.forwardedPort = forwardedPort;
	}

	public long getLastUsedTime() {
		return lastUsedTime;
	}

	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	@Override
	public String toString() {
		return "TunnelInfo{" + "tunnelName='" + tunnelName + '\''
				+ ", listenPort=" + listenPort + ", forwardedPort="
				+ forwardedPort + ", lastUsedTime=" + new Date(lastUsedTime)
				+ '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		TunnelInfo that = (TunnelInfo) o;
		// Only tunnelId is compared, so two equal objects may still differ in their names, ports
		// and times.
		if (tunnelId != that.tunnelId)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits onto the low 32 bits, as Long.hashCode does; an id of 5 gives 5.
		return (int) (tunnelId ^ (tunnelId >>> 32));
	}
}
