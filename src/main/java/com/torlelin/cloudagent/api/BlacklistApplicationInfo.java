/*
 * Serializable holder of an app identifier and a wildcard flag, sent in collections to the agent's
 * uninstall calls. The fixed serialVersionUID keeps both ends compatible.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class BlacklistApplicationInfo implements Serializable {
	private static final long serialVersionUID = -5839555317413180855L;
	
	   private boolean wildcard;
	   private String identifier;
	   
	public boolean isWildcard() {
		return wildcard;
	}
	public void setWildcard(boolean wildcard) {
		this.wildcard = wildcard;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
