/*
 * Checked exception declared by the deviceReservedForUser overloads for a reservation that cannot
 * be made. Its four constructors mirror those of Exception.
 */
package com.torlelin.cloudagent.api;

public class DeviceOpenFailureException extends Exception {

	public DeviceOpenFailureException() {
		super();
	}

	public DeviceOpenFailureException(String message) {
		super(message);
	}

	public DeviceOpenFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeviceOpenFailureException(Throwable cause) {
		super(cause);
	}

}
