/*
 * Remote operations on phone devices. WPScreenClient uses only startScreenServer, and takes the
 * returned int as the port to forward a socket to.
 */
package com.torlelin.cloudagent.api.wp;

public interface WPDevicesService {

    void setDeviceQuality(int quality, String deviceId);


    String getDeviceLog(int commandId, String[] args);

    int startScreenServer(String deviceId);

    void runCodedUITest(String testProjectPath, String testName, boolean enableScreenRecording) throws Exception;


    String runCommandOnDevice(String deviceId, String command, String jsonEncodedParameters, int commandQueueTimeout);


    String runWP8Command(int commandId, String[] params);
}
