package com.torlelin.cloudagent.api.wp;

import java.io.Serializable;

/**
 * One device of a WPConnReport; nothing in this library reads a member of it.
 */
public class WPDeviceInfo implements Serializable {
}
