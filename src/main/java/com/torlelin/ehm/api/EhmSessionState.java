/*
 * Session info extended with runtime state: start and last-used times, a port, an alive flag, an
 * optional socket port and the agent clock reading at creation. The first constructor builds from
 * raw values with a fixed heap size of 256, and leaves port, isAlive, socketPort and
 * agentCurrentTime at their defaults. The second copies an EhmSessionInfo's fields except
 * executionType, which it takes separately, and records the current time in milliseconds.
 */
package com.torlelin.ehm.api;

public class EhmSessionState extends EhmSessionInfo {

    private long staredTime;
    private long lastUsed;
    private int port;
    private boolean isAlive;

    public Integer getSocketPort() {
        return socketPort;
    }

    private Integer socketPort;

    // agent machine time when this state was created
    private long agentCurrentTime;

    public EhmSessionState(String sessionId, String deviceId, String dhmHost, int dhmPort, long staredTime,
                           long lastUsed, String username, Long projectId, ExecutionType executionType) {
        super(dhmHost, dhmPort, deviceId, sessionId, username, projectId, 256, executionType);
        this.staredTime = staredTime;
        this.lastUsed = lastUsed;
    }

    public EhmSessionState(EhmSessionInfo info, long staredTime, long lastUsed, int port, boolean isAlive,
                           ExecutionType executionType, Integer socketPort) {
        // Reads the protected fields of info directly, so the same constructor checks run again
        // and the copy is validated like a new session.
        super(info.dhmHost, info.dhmPort, info.deviceId, info.sessionId,
                info.username, info.projectId, info.heapMemory, executionType);
        this.staredTime = staredTime;
        this.lastUsed = lastUsed;
        this.port = port;
        this.isAlive = isAlive;
        this.socketPort = socketPort;
        this.agentCurrentTime = System.currentTimeMillis();
    }

    /**
     * Includes only ids, timing and DHM fields. It leaves out port, socket port, alive flag,
     * username, project, heap size and execution type.
     */
    @Override
    public String toString() {
        return "EhmSessionState{" +
                "sessionId='" + sessionId + '\'' +
                ", staredTime=" + staredTime +
                ", lastUsed=" + lastUsed +
                ", deviceId='" + deviceId + '\'' +
                ", dhmHost='" + dhmHost + '\'' +
                ", dhmPort=" + dhmPort + '}';
    }

    public long getStaredTime() {
        return staredTime;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public int getPort() {
        return port;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public long getAgentCurrentTime() {
        return agentCurrentTime;
    }
}
