/*
 * Serializable carrier that pairs a connection status code with a list of device infos. Callers
 * set the status to one of the constants below and fill or replace the list through plain getters
 * and setters.
 */
package com.torlelin.cloudagent.api.wp;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class WPConnReport implements Serializable {

    private static final long serialVersionUID = 7268881906595475700L;

    public final static int STATUS_NO_DEVICES_CONNECTED = 1;

    public final static int STATUS_SINGLE_DEVICE_CONNECTED = 2;

    public final static int STATUS_SEVERAL_DEVICES_CONNECTED = 3;

    public final static int STATUS_NO_UTILITY_FOUND = 4;

    public final static int STATUS_ERROR = 999;

    private int connStatus;

    /**
     * Starts as an empty list, so getDeviceInfos returns a non-null list until setDeviceInfos
     * replaces it, possibly with null.
     */
    private List<WPDeviceInfo> deviceInfos = new LinkedList<WPDeviceInfo>();

    public int getConnStatus() {
        return connStatus;
    }

    public void setConnStatus(int connStatus) {
        this.connStatus = connStatus;
    }

    public List<WPDeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public void setDeviceInfos(List<WPDeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }
}
