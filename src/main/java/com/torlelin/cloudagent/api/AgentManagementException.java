package com.torlelin.cloudagent.api;

/**
 * Thrown by AgentManagementService.openTunnel when the agent cannot open the tunnel.
 */
public class AgentManagementException extends Exception {
}
