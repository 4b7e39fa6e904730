package com.torlelin.device.block;

import java.io.Serializable;

/**
 * Restricted applications returned by AgentToServerFacade; nothing in this library reads a member of it.
 */
public class BlockInstractions implements Serializable {
}
