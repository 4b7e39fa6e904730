package com.torlelin.cloudagent.api;

import java.io.Serializable;

/**
 * Crosses the HTTP invoker in remote signatures; nothing in this library reads a member of it.
 */
public class AudioLine implements Serializable {
}
