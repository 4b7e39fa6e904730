/*
 * Holds one mutable static default port value, DEFAULT, set to 5037.
 */
package com.torlelin.cloudagent.api;

public final class ADBPort {
	public static int DEFAULT = 5037;
}
