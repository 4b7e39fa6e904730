/*
 * Remote contract of the agent, reached through the proxy that AgentManagementClientFactory.create
 * binds to /remoting/AgentService. It covers agent ports and version, SSH tunnels, device
 * ownership, adb shell, temp files, audio lines, hub port control, pairing, logging level and
 * XCTest queries. Every argument and result crosses the wire through Java serialization in Spring
 * HTTP invoker, so the types used here must be serializable.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.cloudagent.api.wp.WPConnReport;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AgentManagementService {
	
	/**
	 * Two int constants for agent OS kinds, 0 and 1.
	 */
	public static final int WINDOWS_AGENT = 0;
	public static final int MAC_AGENT = 1;
	
    public int getAndroidPort();
    public int getIosPort();
    public String getVersion(); 
    public int getOSType();
    
    /**
     * This overload returns an int, matching the int id taken by closeTunnel, and may throw
     * AgentManagementException. The sshPort overload returns nothing.
     */
    public int openTunnel(String destName, String user, String password, String privateKeyPath, int remotePort) throws AgentManagementException;
    public void openTunnel(String destName, String user, String password, String privateKeyPath, int remotePort, int sshPort);
       
    public void closeTunnel(int tunnelId);
    
    public void addDeviceOwnership(CloudDeviceInfo deviceInfo);
    
    public void removeDeviceOwnership(String deviceId);
    
    public void resetIos() throws IOException, InterruptedException;
    
    public void resetAndroid();
    
	/**
	 * Takes the command as varargs tokens together with a timeout and returns the output as a
	 * String.
	 */
	public String runAdbShell(long timeout, String... command);
	
	public int getFreePort();
	
	public String getTempFileDir();
	
	public String getTempFilePath();
	
	public String getTempFileAbsolutePath(String fileName);
	
	public byte[] readTempFile(String filePath);
	
	public byte[] sendTestData(int dataSize);
	
	public void deleteTempFile(String filePath);
	
	public String getAdbPath();
	
	public long getStartupTimestamp();
		
	public Map<String, String> getAdbDevicesOutputMap();
	
	public WPConnReport getWPConnectivityReport();
	
	public String getDeviceSerialNumber(String deviceId);
	
	public void setBluetoothDeviceSerialNumber(String device, String bluetoothSerialID);
	
	public void uninstallBlackListApplications(String deviceId, Collection<BlacklistApplicationInfo> blackList);
	
	public List<AudioLine> getAudioLines();
		
	public void startAudioPlay(String fileName, String deviceId);
	
	public void stopAudioPlay(String deviceId);
	
	public boolean isAudioPlaying(String deviceId);
	
	public boolean isAudioRecording(String deviceId);
	
	public void startAudioRecording(String deviceId);
	
	public String stopAudioRecording(String deviceId) ;
	
	/**
	 * Deprecated form without a hub. The overload taking hubId is kept alongside it.
	 */
	@Deprecated
    public List<String> getAvailableComPorts();
	  
	public void setCambrionixPortStatus(String hubId, String portId, int status);
	
	public Map<Integer, String> getCambrionixDeviceMapping(String hubId);
	
	public void upgradeAgent(String agentManagerURL);
	
	public void restartAgent();
	
    public boolean pair(String password, String ip);
    
    public void unpair(String uniqueId);
    
    public String getPairedTo();

    public List<String> getInstalledApplications(String deviceId, boolean includeSystemApps);
    
	/**
	 * Takes the same BlacklistApplicationInfo collection type as uninstallBlackListApplications.
	 */
	public void uninstallAllButWhiteListApplications(String deviceId, Collection<BlacklistApplicationInfo> blackList);
	
	public void resetUsbConnection(String serialNumber, Integer timeout) throws Exception;
	
	public void setLoggingLevel(String newLevel);
	
	public void resetLoggingLevel();
	
    /**
     * Hub-specific variant of the deprecated no-argument getAvailableComPorts.
     */
    public List<String> getAvailableComPorts(String hubId);
	
	public byte[] sendMssbCommand(String commandId, int deviceId);
	
	  public void setAndroidScreenshotMode(String mode);

    public String getAndroidScreenshotMode();
    
    public boolean getAndroidNewUiAutomator();
	
    public void startLogsServer(List<String> deviceIds, int remotePort);
    
    public void stopLogsServer();
    
    public boolean canRunXCTests();

	public String xcodeSdk();
	
    public Map<String, Set<String>> suiteAndTestOfXctestBundle(String xctestPath) throws IOException;
    
    void clearSeeTestReporterUrlCache();
}
