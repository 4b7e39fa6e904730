/*
 * Contract for reserving a device for a user session and for reacting to later events on that
 * reservation. The reservation call is a ladder of overloads, each adding parameters to the one
 * before. The last overload instead swaps the readOnly flag for a WebControlType, and it is the
 * only one not deprecated. Every overload returns a String and declares DeviceOpenFailureException
 * when the reservation cannot be made.
 */
package com.torlelin.cloudagent.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DeviceControlService {

	/**
	 * Access mode for the web session. Each constant carries a fixed int code (0, 1, 2) that
	 * toWebControlType maps back to the constant.
	 */
	enum WebControlType {
		
		CONTROL(0),
		READONLY(1),
		AUTOMATION(2);

		public int getValue() {
			return value;
		}

		private int value;

		WebControlType(int value) {
			this.value = value;
		}
		
		/**
		 * Linear search over the constants by code. For example, 2 yields AUTOMATION, while any
		 * code outside 0 to 2 falls through to null, so callers must check the result.
		 */
		public static WebControlType toWebControlType(int  n) {
			for (WebControlType eType : WebControlType.values()) {
	            if (n == eType.getValue()) {
	                return eType;
	            }
	        }
	        return null;
		}
	}

	/**
	 * Oldest overload: it takes no group name, and its wait parameter is named waitOnReservation
	 * rather than reservationTimeout.
	 */
	@Deprecated
	String deviceReservedForUser(
			String sessionId,
			String deviceID,
			final String projectName,
			String userName,
			final String email,
            final long waitOnReservation,
			long maxSessionTimer) throws DeviceOpenFailureException;

	@Deprecated
	String deviceReservedForUser(
			String sessId,
			String deviceId,
			String projectName,
			String groupName,
			String userName,
			String email,
            long reservationTimeout,
			long maxSessionTimer) throws DeviceOpenFailureException;

	@Deprecated
	String deviceReservedForUser(
			String sessId,
			String deviceID,
			String projectName,
			String groupName,
			String userName,
			String email,
            long reservationTimeout,
			Collection<RestrictedAppInfo> restrictedApps,
			long maxSessionTimer) throws DeviceOpenFailureException;

	@Deprecated
	String deviceReservedForUser(
			String sessId,
			String deviceID,
			String projectName,
			String groupName,
			String userName,
			String email,
            long reservationTimeout,
			Collection<RestrictedAppInfo> restrictedApps,
			String build,
			String notes,
			long maxSessionTimer) throws DeviceOpenFailureException;

	@Deprecated
	String deviceReservedForUser(String sessId,
                                 String deviceID,
                                 String projectName,
                                 String groupName,
                                 String userName,
                                 String email,
                                 long reservationTimeout,
                                 Collection<RestrictedAppInfo> restrictedApps,
                                 String buildId,
                                 String notes,
                                 boolean secured,
                                 boolean enableVideo,
                                 boolean enableCommands,
                                 String agentToken,
                                 long maxSessionTimer) throws DeviceOpenFailureException;

	/**
	 * Identical to the current overload except that access is a boolean readOnly instead of a
	 * WebControlType.
	 */
	@Deprecated
	String deviceReservedForUser(String sessionId, String deviceId, String projectName, String groupName, String userName, String email,
								 long reservationTimeout, Collection<RestrictedAppInfo> restrictedApps, String build, String notes, boolean secured, boolean enableVideo,
								 boolean enableCommands, String agentToken, boolean readOnly, String credentialsToken, Long historyTimeout, String locale, String timeZone, boolean isDebug,
								 boolean isVerbose, long maxSessionTimer, boolean isForceExecution, String branding) throws DeviceOpenFailureException;

	/**
	 * Current form. historyTimeout is a boxed Long and so may be passed as null, unlike the
	 * primitive reservationTimeout and maxSessionTimer.
	 */
	String deviceReservedForUser(String sessionId, String deviceId, String projectName, String groupName, String userName, String email,
								 long reservationTimeout, Collection<RestrictedAppInfo> restrictedApps, String build, String notes, boolean secured, boolean enableVideo,
								 boolean enableCommands, String agentToken, WebControlType webControlType, String credentialsToken, Long historyTimeout, String locale, String timeZone, boolean isDebug,
								 boolean isVerbose, long maxSessionTimer, boolean isForceExecution, String branding) throws DeviceOpenFailureException;

	/**
	 * Events that onDeviceOperation reports for a device. They cover a completed reservation
	 * extension, success or failure of file upload acknowledgement and of SIM card load and
	 * unload, and server-side app install and app listing.
	 */
	enum Operation {

		EXTEND_RESERVATION_COMPLETED,
		FILE_UPLOAD_ACK_SUCCESS,
		FILE_UPLOAD_ACK_ERROR,
		SIM_CARD_LOAD_SUCCESS,
		SIM_CARD_LOAD_ERROR,
		SIM_CARD_UNLOAD_SUCCESS,
		SIM_CARD_UNLOAD_ERROR,
		SERVER_APP_INSTALL,
		SERVER_APP_LIST
	}

	void onDeviceOperation(String serialNumber, Operation operation, String userId);

	/**
	 * Cancels every reservation held by userId, whereas cancelDeviceReservation targets a single
	 * device by serial number for that user.
	 */
	void cancelAllDeviceReservation(String userId);

	/**
	 * Cancels by credentials token, the same kind of value the newer reservation overloads accept
	 * as credentialsToken.
	 */
	void cancelToken(String credentialsToken);

	void cancelDeviceReservation(String serialNumber, String userId);

	/**
	 * Each map describes one session as name-value pairs. This interface does not fix the key set.
	 */
	List<Map<String, Object>> getAllSTMSessions();
}
