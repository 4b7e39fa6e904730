/*
 * Immutable serializable message that pairs a device identifier with one of four connection
 * outcomes. toString renders both as a single line of text.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class DeviceConnectionMessage implements Serializable {

	private final String deviceID;
	private final STATUS status;

	public String getDeviceID() {
		return deviceID;
	}

	public STATUS getStatus() {
		return status;
	}

	public DeviceConnectionMessage(final String deviceID, final STATUS status) {
		this.deviceID = deviceID;
		this.status = status;
	}
	
	public enum STATUS {
		
		CONNECT,
		DISCONNECT,
		UNAUTHORIZED,
		ERROR
	}

	public String toString() {

		String statusStr = switch (status)
				{
					case ERROR -> "ERROR";
					case CONNECT -> "CONNECT";
					case DISCONNECT -> "DISCONNECT";
					case UNAUTHORIZED -> "UNAUTHORIZED";
					// None of the four current constants reaches this branch. A null status throws
					// at the switch rather than landing here.
					default -> "UNKNOWN";
				};

		return "device id: " + deviceID + ".  status: " + statusStr;
	}
}
