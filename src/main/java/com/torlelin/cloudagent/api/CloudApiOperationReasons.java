package com.torlelin.cloudagent.api;

/**
 * Kinds of reasons for a cloud API operation.
 */
public enum CloudApiOperationReasons
{
	/**
	 * The order of these constants matters: CloudApiOpReasoning stores ordinal(), so only append
	 * at the end.
	 */
	NOT_ALIVE,
	
	REBOOT,

	REINIT,
	
	INTENTIONALLY,

	/**
	 * The program being executed terminated.
	 */
	TERMINATED,

	/**
	 * The operation was done longer than the maximum time
	 */
	OPERATION_TIMEOUT,

	/**
	 * Trying to connect from the STA to the injector failed.
	 * Either it failed with an exception or it still timed out.
 	 */
	SOCKET_CONNECTION_ERROR,

	OTHER_ERROR,

	/**
	 * The client, or someone else claims that such reason, 
	 * whatever it is, is due to a transient error in 9.0.
	 */
	TEMPORARILY_IN_9_0,
}
