/*
 * Serializable bean for one device: its type and id, the owner's user name and host, a free-text
 * description, the ownership start and end dates, and a collection of tunnels. Values arrive
 * either through the five-argument constructor or through the setters. Each getter returns the
 * stored reference itself, so the Date objects and the tunnel collection are shared with whoever
 * set or reads them.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class CloudDeviceInfo implements Serializable {

	private String deviceType;	
	private String deviceId;	
	private String ownerUsername;	
	private String ownerHost;	
	private String description;
	private Date ownershipStart;
	private Date ownershipEnd;
	private Collection<TunnelInfo> tunnels;

	/**
	 * Instances serialized under a different value of this field fail to deserialize, so it must
	 * change only when the stored form becomes incompatible.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public CloudDeviceInfo() {
	}

	public Collection<TunnelInfo> getTunnels() {
		return tunnels;
	}

	public void setTunnels(Collection<TunnelInfo> tunnels) {
		this.tunnels = tunnels;
	}

	/**
	 * The ownership dates and tunnels are not set here and stay null until their setters are
	 * called.
	 */
	public CloudDeviceInfo(String deviceType, String deviceId, String ownerUsername, String ownerHost, String description) {
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.ownerUsername = ownerUsername;
		this.ownerHost = ownerHost;
		this.description = description;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOwnerUsername() {
		return ownerUsername;
	}

	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}

	public String getOwnerHost() {
		return ownerHost;
	}

	public void setOwnerHost(String ownerHost) {
		this.ownerHost = ownerHost;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getOwnershipStart() {
		return ownershipStart;
	}

	public void setOwnershipStart(Date ownershipStart) {
		this.ownershipStart = ownershipStart;
	}

	public Date getOwnershipEnd() {
		return ownershipEnd;
	}

	public void setOwnershipEnd(Date ownershipEnd) {
		this.ownershipEnd = ownershipEnd;
	}

	/**
	 * Null fields print as the text null; the dates and the tunnel collection use their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CloudDeviceInfo{" +
				"deviceType='" + deviceType + '\'' +
				", deviceId='" + deviceId + '\'' +
				", ownerUsername='" + ownerUsername + '\'' +
				", ownerHost='" + ownerHost + '\'' +
				", description='" + description + '\'' +
				", ownershipStart=" + ownershipStart +
				", ownershipEnd=" + ownershipEnd +
				", tunnels=" + tunnels +
				'}';
	}
}
