package com.torlelin.device.android.instrumentation;

import java.io.Serializable;

/**
 * Result of an instrumentation call, crossing the HTTP invoker; nothing in this library reads a member of it.
 */
public class Result implements Serializable {
}
