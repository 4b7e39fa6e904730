/*
 * Declares the calls an agent makes to its server about devices and sessions. These cover
 * releasing or keeping devices, reporting problems and feedback, uploading and installing apps,
 * and network profiles. They also cover SIM cards, file transfer progress, screenshots and
 * restricted-app lists. Many calls identify the device by a udid string and the user by name.
 */
package com.torlelin.cloudagent.api.a2s;

import com.torlelin.cloudagent.api.CloudNvAgentInfoDto;
import com.torlelin.cloudagent.api.CloudNvProfile;
import com.torlelin.cloudagent.api.CloudServerSim;
import com.torlelin.device.block.BlockInstractions;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AgentToServerFacade {

	/**
	 * Phase values passed as the operation argument of reportFileTransferOperation.
	 */
	enum FileTransferOperation {
		START, CHUNK, END
	}
	void releaseDevice(String udid, String sessionId, String userName);

	void endSessionAndKeepDevice(String udid, String sessionId, String userName);

	/**
	 * Takes a map from a device key string to that device's last interaction time.
	 */
	void sendLastDevicesInteractions(Map<String, Date> devicesLastInteractions);

	void reportProblem(String msg, String userName, String udid);

	void sendFeedback(String udid, Long sessionId, String userName,
			String email, String text);

	/**
	 * The job id has the same long type that installAppOnDevice returns.
	 */
	boolean isInstallTaskFinished(long jobId);

	void uploadAppToServer(String path, String udid, String userName,
			String appName, long loggedUserId, boolean hasReturnValue,
			boolean deleteAfterInstall);

	long installAppOnDevice(String application, String udid,
			boolean hasReturnValue);

	void installServerApp(String udid, String application, boolean isAsync,
			String userName, String sessionId, Long loggedUserId);

	void sendUpdatedApplicationList(String userName, String nameToUse,
			long agentId, String appsGrantedPackagesList, Long loggedUserId);

	CloudNvAgentInfoDto getNvAgentInfo(String udid);

	/**
	 * Whether the profile is applied or cancelled is passed as a string, not as a boolean or an
	 * enum.
	 */
	CloudNvProfile applyOrCancelNvProfile(String udid, String userName,
			String profileName, String applyOrCancel);

	void extendReservation(long validForMinutes, String userName, String udid);

	void loadSimToDevice(String userName, long simUid);

	void unLoadSimToDevice(String udid);

	List<CloudServerSim> getAvailableSimCardForDevice(String userName);

	CloudServerSim getDeviceSimCard(String udid);

	boolean deviceWsIsLive(String udid);

	void reportFileTransferOperation(String ceuuid, String fileName,
			FileTransferOperation operation, byte[] data, String fileName2,
			Long loggedUserId);

	/**
	 * Send new device screen shot to server
	 * 
	 * @param deviceUdid
	 * @param imageBytes
	 */
	void sendDeviceScreenshot(String deviceUdid, byte[] imageBytes);

	String getSeeTestReporterUrl();

	void finishAppTest(String userName);

	BlockInstractions getCurrentUserAndroidRestrictedApplications(String currentUserName);

}
