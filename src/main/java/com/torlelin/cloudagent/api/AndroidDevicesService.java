/*
 * Remote contract for Android devices, reached through the proxy that createAndroidService binds
 * to /remoting/AndroidServices, and extending UIAutomatorRemote. It groups device state and
 * properties, reboot, Chrome and chrome-driver tab control, app logging, package install and
 * removal, file push and pull, port forwards, shell commands, and instrumented UI operations.
 * Calls are keyed by a device id string, and values cross the wire by Java serialization.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.device.android.instrumentation.Result;
import com.torlelin.image.OperationResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public interface AndroidDevicesService extends UIAutomatorRemote {
    public final static String ALLANDROIDDEVICES = "androidDevices";
	
	/**
	 * Listeners are passed as serialized bytes together with a name. Removal takes the same pair.
	 */
	void addAndroidDeviceListChangeListener(byte[] serializedListener, String name);
	
	void removeAndroidDeviceListChangeListener(byte[] serializedListener, String name);
	
	void rebootDevice(String deviceId);
	
	/**
	 * Separate from isOffline, which is declared further down.
	 */
	boolean isOnline(String deviceId);
		
	byte[] getDeviceScreenshot(String deviceId);
	
	int getAndroidConnectionServingPort();
	
	String getDeviceProperty(String deviceId, String propName);

	String getDeviceSystemProperty(String deviceId, String propName);

	// Chrome remote control methods
    void chromeNavigate(String deviceId, String url);
	
	/**
	 * A JavaScript string and a long are passed in, and the result comes back as a String.
	 */
	String chromeExecuteJavaScript(String deviceId, String js, long p);
	
	boolean chromeWaitForPageToLoad(String deviceId, long timeout);
	
	void chromeClose(String deviceId);
	
	boolean chromeIsCurrentTabActive(String deviceId, int tabIndex);
	
    void chromeInitClient(String deviceId, boolean throwWhenJsError, long executeScriptTimeout) throws Exception;
    
    String chromeGetActiveTabId(String deviceId) ;
    
    List<String> chromeGetTabIdList(String deviceId) ;
    
    boolean chromeSwitchToTab(String deviceId, String id);
	
	String chromeDriverExecuteScript(String deviceId, String curScriptToInject, long timeout);
    
    void chromeDriverNavigate(String deviceId, String url);
    
	String chromeDriverGetActiveTabId(String deviceId) ;
	
	List<String> chromeDriverGetTabIdList(String deviceId) ;
	
	boolean chromeDriverSwitchToTab(String deviceId, String id);

	void chromeDriverClose(String deviceId);
	
	// App logger methods
	public void registerAndroidLogger(String androidId, byte[] listener);
	
	public void stopAndroidLogger(String androidId, byte[] listener);
	
	public boolean isAndroidLoggerRunning(String androidId);
	
	public int getDeviceLoggingServicePort();
	
	public String[] getAllAndroidDevices() ;
	
	public boolean isAdbConnected();
	
	/**
	 * Overload of rebootDevice that adds a run mode string.
	 */
	public void rebootDevice(String deviceId, String runMode);
	
	public String getName(String deviceId);
	
	public String getLanguage(String deviceId);
	
	/**
	 * The battery value is returned wrapped in a Future.
	 */
	public Future<Integer> getBattery(String deviceId);

	String uninstallPackage(String deviceId, String packageName);
	
	void installPackage(final String deviceId,final String localApkFile, final boolean reinstall, String[] additionalParams);
	
	/**
	 * 
	 * @return a comma separated list of command activation times,
	 */
	String getCollectedDeviceEvents(String deviceId);
	/**
	 * Counterpart of getCollectedDeviceEvents, which returns the collected times as a
	 * comma-separated string.
	 */
	void startCollectingDeviceEvents(String deviceId);
	
	@Deprecated
	File pullFile(String deviceId, String appPackage, String targetDir);
	
	/**
	 * Returns a String, where the deprecated pullFile returns a File.
	 */
	String pullFilePathToDHM(String deviceId, String remoteFilePath);
	
	void pushFile(String deviceId, String srcPath, String dstPath);
	
	/**
	 * Forwards are described by a device and a source and destination port pair, the same pair in
	 * remove and create.
	 */
	void removeForward(String deviceId, int srcPort, int dstPort);
	void createForward(String deviceId, int srcPort, int dstPort);
	
	/**
	 * Execute a shell command
	 * @param deviceId
	 * @param cmd
	 * @param timeout
	 * @return the output of the command
	 */
	String executeShellCommand(final String deviceId, String cmd, long timeout);
	
	boolean isOffline(String deviceId);
	boolean isEmulator(String deviceId);
	
	/**
	 * @return get all android properties of a device
	 * (getProp)
	 */
	Map<String, String> getProperties(String deviceId);
	
	long getDevicePixels(String deviceId);
		
	/**
	 * The instrumented* methods mirror AndroidInstrumentationService with a prefix added. They
	 * share its parameter order, and instrumentedMakeElementVisable keeps its spelling.
	 */
	public String instrumentedDump(String deviceId,boolean compressed)
	    throws IOException;
	  
	public OperationResult instrumentedOperation(
	    String deviceId,
	    String operation,
	    int x,
	    int y,
	    int timeout,
	    int interval,
	    String display,
	    String... checkpoints);
	  
	public void instrumentedClose(String deviceId);  
	  
	public Result instrumentedMakeElementVisable(String deviceId, String screenshot,String object,
	      int timeout);
	  
	public String instrumentedCallReflection(String deviceId, String operation,int timeout,String ARG);
	  
	public double instrumentedGetInstrumentationVersion(String deviceId);
	   
	public String instrumentedGetAttribute(String deviceId, String screenshot, String obj,
	      int timeout, String ARG);
	   
	public void instrumentedNativeClick(String deviceId,String screenshot,String obj,  int timeout);
	   
	public void instrumentedSendKeys(String deviceId,String text, String screenshot,int timeout, String obj);
	
	public void instrumentedSetOrientation(String deviceId, boolean landscape);
	
	public Result instrumentedIdentifyElements(String deviceId, String xml, String objectsArray) ;
	
	public Result instrumentedIdentifyElement(String deviceId, String xml, String obj,int timeout) ;
	
	public void instrumentedSetSecurityMode(String deviceId, String obj);
	
	/**
	 * Parameter names differ from initDeviceInstrumentationControl: host and password here,
	 * ipAddress and recorderId there, with the same types.
	 */
	public void instrumentedInitAndroidDeviceControl(String deviceId, String host, String password,int port, String commaSeparatedSerials, boolean loopback);  
	
}
