/*
 * Serializable bundle of cloud server connection settings in which only singlePort can change
 * after construction. When singlePort is set, it replaces serverPort in getServerAccessPort and in
 * the colon-joined connection string, while getServerPort still returns the original port.
 */
package com.torlelin.ehm.api;

import java.io.Serializable;
import java.util.List;

public class Ehm2CloudConnectionInfo implements Serializable {

    private final String serverHost;
    private final List<String> addressesList;
    private final int serverPort;
    private final String username;
    private final String auth;
    private final boolean serverSecured;
    private final Long projectId;
    private final boolean authIsAnAccessKey;
    /**
     * Null means unset, and setSinglePort(null) brings back the use of serverPort.
     */
    private Integer singlePort;

    public Ehm2CloudConnectionInfo(String serverHost, List<String> addressesList, int serverPort, String username,
                                   String auth, boolean serverSecured, Long projectId, boolean authIsAnAccessKey) {
        this.serverHost = serverHost;
        this.addressesList = addressesList;
        this.serverPort = serverPort;
        this.username = username;
        this.auth = auth;
        this.serverSecured = serverSecured;
        this.projectId = projectId;
        this.authIsAnAccessKey = authIsAnAccessKey;
    }

    public String getServerHost() {
        return serverHost;
    }

    public List<String> getAddressesList() {
        return addressesList;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getServerAccessPort() {
        return singlePort != null ? singlePort : serverPort;
    }

    public String getUsername() {
        return username;
    }

    public String getAuth() {
        return auth;
    }

    public boolean isServerSecured() {
        return serverSecured;
    }

    public Long getProjectId() {
        return projectId;
    }

    /**
     * Joins eight values with colons, with the literal true fixed in the fifth position. For
     * example, address a, port 443, user u, auth k, secured true, project 7 and access key false
     * give a:443:u:k:true:true:7:false. A null projectId prints as null.
     */
    public String generateCloudServerConnectionString(String address) {
        return address + ":" + (singlePort != null ? singlePort : serverPort)
                + ":" + username + ":" + auth + ":true:" + serverSecured + ":" + projectId + ":" + authIsAnAccessKey;
    }

    public void setSinglePort(Integer singlePort) {
        this.singlePort = singlePort;
    }
}
