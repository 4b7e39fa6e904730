/*
 * Remote contract for Android virtual devices, reached through the proxy that
 * createAndroidEmulatorService binds to /remoting/AndroidEmulatorServices. It lists AVDs,
 * duplicates them, and starts, stops and checks emulators.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.device.android.emulator.AndroidAvdEmulator;
import com.torlelin.device.android.emulator.AndroidVirtualDeviceInstance;

import java.util.List;
import java.util.Set;

public interface AndroidEmulatorService {
	
	List<AndroidVirtualDeviceInstance> getAvdInstances();
	
	/**
	 * Returns a Set, whereas getAvdInstances returns a List.
	 */
	Set<AndroidVirtualDeviceInstance> getUniqueAvdInstances();
	
	AndroidVirtualDeviceInstance getAvdInfo(String serialId);
	
	String duplicateAvd(String avdId);
	
	boolean canStartEmulatorWithAvd(String avdId);
	
	String startEmulator(String avdId);
	
	void stopEmulator(String emulatorId);
	
	List<AndroidAvdEmulator> getRunningAvdEmulators();
	
	boolean isEmulatorReady(String emulatorId);
}
