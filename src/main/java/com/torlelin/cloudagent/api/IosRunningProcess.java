/*
 * Serializable description of a process running on an iOS device, as listed by
 * IosDevicesService.getRunningProcesses. A flag separates apps from other processes.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class IosRunningProcess implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to true, so the no-argument constructor yields an app with null name and path and
	 * pid 0.
	 */
	private boolean isApp = true;
	private String name;
	private String path;
	private int pid;

	public IosRunningProcess() {

	}

	public IosRunningProcess(boolean isApp, String name, String path, int pid) {
		this.isApp = isApp;
		this.name = name;
		this.path = path;
		this.pid = pid;
	}

	public boolean isApp() {
		return isApp;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getPid() {
		return pid;
	}

	@Override
	public String toString() {
		return "IosRunningProcess{" +
				"isApp=" + isApp +
				", name='" + name + '\'' +
				", path='" + path + '\'' +
				", pid=" + pid +
				'}';
	}
}
