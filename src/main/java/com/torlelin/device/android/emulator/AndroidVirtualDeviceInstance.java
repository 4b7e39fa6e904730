package com.torlelin.device.android.emulator;

import java.io.Serializable;

/**
 * Crosses the HTTP invoker in AndroidEmulatorService; nothing in this library reads a member of it.
 */
public class AndroidVirtualDeviceInstance implements Serializable {
}
