/*
 * Remote contract for streaming a device screen, reached through the proxy that createMinicap
 * binds to /remoting/MinicapService. Scale, quality and refresh rate can be given when starting
 * and changed afterwards, and listeners can be registered.
 */
package com.torlelin.cloudagent.api;

import java.io.InputStream;

public interface AndroidMinicapService {
    void startScreenConnection(String deviceId, int scale, int quality, int refreshRate);
    
    /**
     * Takes the same scale, quality and refresh-rate parameters as startScreenConnection, but
     * returns the stream.
     */
    InputStream createScreenStream(String deviceId, int scale, int quality, int refreshRate);

    void stopScreenConnection(String deviceId);

    int getDeviceServingPort(String deviceId);
    
    void setScreenScale(String deviceId, int scale);
    
    void setScreenQuality(String deviceId, int quality);
    
    void setScreenRefreshRate(String deviceId, int refreshRate);
    
    void addListener(ScreenConnectionListener listener);
    
    void removeListener(ScreenConnectionListener listener);
}
