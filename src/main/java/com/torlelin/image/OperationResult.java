package com.torlelin.image;

import java.io.Serializable;

/**
 * Result of a device operation, crossing the HTTP invoker; nothing in this library reads a member of it.
 */
public class OperationResult implements Serializable {
}
