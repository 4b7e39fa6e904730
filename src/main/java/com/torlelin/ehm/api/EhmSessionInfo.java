/*
 * Serializable description of a session bound to one device: the DHM host and port, session and
 * device ids, user, project, heap size and execution type. The constructor checks the required
 * text fields and the port with Spring Assert, which throws IllegalArgumentException. It accepts
 * projectId, heapMemory and executionType without checks. Fields are protected so that
 * EhmSessionState can copy them directly.
 */
package com.torlelin.ehm.api;

import java.io.Serializable;

import org.springframework.util.Assert;

public class EhmSessionInfo implements Serializable {

    protected String sessionId;
    protected String deviceId;
    protected String dhmHost;
    protected int dhmPort;
    protected String username;
    protected Long projectId;
    protected int heapMemory;
    protected ExecutionType executionType;


    public EhmSessionInfo(String dhmHost, int dhmPort, String deviceId, String sessionId, String username, Long projectId, int heapMemory, ExecutionType executionType) {

        // hasText rejects null, empty and whitespace-only strings, for each of the four required
        // text fields.
        Assert.hasText(dhmHost);
        Assert.hasText(deviceId);
        Assert.hasText(sessionId);
        Assert.hasText(username);
        // Requires dhmPort to be at least 1, so a port of 0 is rejected as well.
        Assert.isTrue(dhmPort > 0, "DHM  port is negative");
        this.dhmHost = dhmHost;
        this.dhmPort = dhmPort;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.username = username;
        this.projectId = projectId;
        this.heapMemory = heapMemory;
        this.executionType = executionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDhmHost() {
        return dhmHost;
    }

    public int getDhmPort() {
        return dhmPort;
    }

    public String getUsername() {
        return username;
    }

    public Long getProjectId() {
        return projectId;
    }

    public int getHeapMemory() {
        return heapMemory;
    }

    /**
     * Compares by identity against the enum constant. A null executionType makes both this method
     * and isAppiumGridSession return false.
     */
    public boolean isWebAutomationSession() {
        return this.executionType == ExecutionType.WEB_AUTOMATION;
    }

    public ExecutionType getExecutionType() {
        return executionType;
    }

    public boolean isAppiumGridSession() {
        return this.executionType == ExecutionType.APPIUM_GRID;
    }


    @Override
    public String toString() {
        return "EhmSessionInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", dhmHost='" + dhmHost + '\'' +
                ", dhmPort=" + dhmPort +
                ", username='" + username + '\'' +
                ", projectId=" + projectId +
                ", heapMemory=" + heapMemory +
                ", executionType=" + executionType + '}';
    }
}
