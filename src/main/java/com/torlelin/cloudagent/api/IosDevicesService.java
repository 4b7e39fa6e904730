/*
 * Agent-side contract for managing iOS devices by UDID. It covers app install and removal,
 * properties and logs, screenshots and screen servers, Instruments, web inspector and XC
 * connections, location, resource and energy monitoring, and restricted-app rules. IosScreenClient
 * calls startScreenServer(udid, algorithmType) to obtain the port it then connects to through a
 * forwarder. addListener and removeListener manage ScreenConnectionListener instances next to the
 * onScreenshotSupplierConnection start and stop calls.
 */
package com.torlelin.cloudagent.api;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers throws clauses such as IOException on unlockDevice and
 * isUsingFastScreenShooter and Exception on setRestrictedApps.
 */
@SuppressWarnings("RedundantThrows")
public interface IosDevicesService {

    /**
     * Interface constants, so every implementer and caller shares these exact key strings.
     */
    String NS_BUNDLE_ID = "NSBundleId";
    String NS_BUNDLE_DISPLAY_NAME = "NSBundleDisplayName";

    /**
     * Sets the quality of the screenshot transmission from device to client
     *
     * @param quality the quality number
     */
    void setDeviceQuality(int quality, String udid);

    /**
     * Installs an application from URL
     *
     * @param appUrl the url to download the application from
     */
    void installApplication(String appUrl, String udid);

    /**
     * Uninstalls the application with specified bundle id
     *
     * @param bundleId the application bundle id
     */
    void uninstallApplication(String bundleId, String udid);

    /**
     * Retrieves the console logs from the device.
     */
    String getDeviceLog(String regex, long durationInMsecs);

    Map<String, String> getDeviceProperties(String udid);

    void startApplication(String bundleId, String udid);

    void rebootDevice(String udid);

    /**
     * This screenshot method names PNG in its name; getDeviceScreenshot further down fixes no
     * format.
     */
    byte[] getDeviceScreenshotPng(String udid);

    /**
     * The Instruments calls come as create, init, output and close methods, each keyed by udid.
     */
    void createInstrumentsConnection(String command, String arguments, String outputPath, String udid);

    void initInstrumentsConnection(String key, String value, String udid);

    String[] getInstrumentsConnectionOutput(String udid);

    void createWebinspectorConnection(String udid);

    void webinspectorNavigate(String url, String udid);

    String webinspectorRunJs(String udid, String script);

    /**
     * The Integer id lets callers pass null, and webinspectorGetTabs keys its map by Integer as
     * well.
     */
    String webinspectorRunJs(String udid, String script, Integer id);

    void webinspectorClose(String udid);

    Map<Integer, String[]> webinspectorGetTabs(String udid);

    void sendHome(String udid);

    void mayfly(String udid);

    Map<String, String> getAppProps(String bundleId, String udid);

    List<IosApplicationInfo> getApplicationsInfo(String udid);

    List<IosRunningProcess> getRunningProcesses(String udid);

    boolean isUiAutomationConnectionAvailable(String udid);

    /**
     * Two overloads exist. IosScreenClient uses the one with algorithmType and passes its own
     * field, which the short constructor sets to SLICING_ALGORITHM.
     */
    int startScreenServer(String udid);

    boolean killApplication(String udid, String cmd);

    void closeInstrumentsConnection(String udid);

    boolean getCachedInstrumentsConnection(String udid);

    String getLastFrontMostApp(String udid);

    String getCurrentFrontMostApp(String udid);

    void setCurrentFrontMostApp(String udid, String lastBundleId);

    void setDeviceCachedImageParameters(String udid, double imageScaleFactor, int imageQuality, int swipeDuration, int fps, int imageRate);

    int startScreenServer(String udid, int algorithmType);

    /**
     * This method and uninstallAllButWhiteListApplications take the same BlacklistApplicationInfo
     * element type, one as a blacklist and one as a whitelist.
     */
    void uninstallBlackListApplications(String udid, Collection<BlacklistApplicationInfo> blacklistApplications);

    List<String> getConnectedIosDeviceIds ();

    void configFastScreenshoter(boolean maximalSpeed, long screenshotInterval);

    void createXCConnection(String deviceUdid, String testClassName, String methodName);

    void closeXCConnection(String deviceUdid);

    boolean isXCConnectionAvailable(String deviceUdid);

    void verifyDeviceStable(String deviceUdId);

    void closeXCConnectionForcibly(String deviceUdid);

    boolean isValeriaEnabled(String udid, String operation, CloudApiOpReasoning reasoning);

    boolean startIosDebugServer();

    boolean stopIosDebugService();

    /**
     * Both location methods return an int status whose meaning this interface leaves to
     * implementations.
     */
    int setLocation(final String location, final String flags, final String udid);

    int clearLocation(final String udid);

    byte[] getPlistFileById(final String udid);

    void stopSyslogCollection(String udid);

    String getSyslogData(String udid);

    byte[] getDeviceScreenshot(String udid);

    void startDeviceResourceUsageInfo(String udid);

    void stopDeviceResourceUsageInfo(String udid);

    IosDeviceResourceInfo getDeviceLastResourceInfo(String udid);

    void startEnergyMonitor(String udid, String pid);

    String getLastEnergySample(String udid, String pid);

    void stopEnergyMonitor(String udid, String pid);

    /**
     * Only this method and isUsingFastScreenShooter declare IOException, so callers must handle it
     * for these two alone.
     */
    boolean unlockDevice(String udid) throws IOException;

    boolean isUsingFastScreenShooter(String udid) throws IOException;

    List<String> getInstalledApplications(String udid, boolean showBundleIdOnly);

    void uninstallAllButWhiteListApplications(String udid, Collection<BlacklistApplicationInfo> whitelistApplications);

    /**
     * The map overload supplies rules for several keys at once. The udid overload sets them for
     * one device and may throw a checked Exception.
     */
    void setRestrictedApps(Map<String, Collection<RestrictedAppInfo>> restrictedApps);

    void setRestrictedApps(String udId, Collection<RestrictedAppInfo> restrictedApps) throws Exception;

    void onScreenshotSupplierConnectionStart(String udid, ScreenConnectionListener.ScreenProviderServiceType serviceType);

    void onScreenshotSupplierConnectionStop(String udid, ScreenConnectionListener.ScreenProviderServiceType serviceType);

    void addListener(ScreenConnectionListener listener);

    void removeListener(ScreenConnectionListener listener);

    long getDevicePixels(String udid);

    boolean isDeviceNeedsTrust(String udid);
}
