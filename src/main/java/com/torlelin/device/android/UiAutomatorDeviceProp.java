package com.torlelin.device.android;

/**
 * A kind passed to UIAutomatorRemote; its constants are the agent's, none are named in this library.
 */
public enum UiAutomatorDeviceProp {
}
