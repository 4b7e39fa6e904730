/*
 * Serializable record of one installed iOS application, listed by
 * IosDevicesService.getApplicationsInfo. It holds identity, location, version, debug flag, URL
 * schemes and bundle names. Fields are set only in the constructor and read through getters.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class IosApplicationInfo implements Serializable {
	private static final long serialVersionUID = 8455081411002419057L;
	private String bundleId;
	private String path;
	private boolean debug;
	private String version;
	private Collection<String> urlSchemes;
	private String bundleName;
	private String bundleDisplayName;
	private String bundleExecutable;

	public IosApplicationInfo(String bundleId,
							  String path,
							  boolean debug,
							  String version,
							  Collection<String> urlSchemes,
							  String bundleName,
							  String bundleDisplayName,
							  String bundleExecutable) {
		this.bundleId = bundleId;
		this.path = path;
		this.debug = debug;
		this.version = version;
		this.bundleName = bundleName;
		this.bundleDisplayName = bundleDisplayName;
		this.bundleExecutable = bundleExecutable;
		// Copies the schemes so later changes to the caller's collection do not show here. A null
		// argument throws NullPointerException at this line.
		this.urlSchemes = new ArrayList<>(urlSchemes);
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getPath() {
		return path;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns the internal copy itself, so changes made through it alter this object.
	 */
	public Collection<String> getUrlSchemes() {
		return urlSchemes;
	}

	public String getBundleName() {
		return bundleName;
	}

	public String getBundleDisplayName() {
		return bundleDisplayName;
	}

	public String getBundleExecutable() {
		return bundleExecutable;
	}

	/**
	 * Includes only bundleId, path, debug and version; URL schemes and bundle names are left out.
	 */
	@Override
	public String toString() {
		return "{" +
				"bundleId='" + bundleId + '\'' +
				", path='" + path + '\'' +
				", debug=" + debug +
				", version='" + version + '\'' +
				'}';
	}
}
