package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

/**
 * The reasoning for an operation: which product originated it,
 * where it was put, what kind of reason it was and, optionally,
 * a more detailed explanation.
 */
public class CloudApiOpReasoning implements Serializable
{

	/**
	 * Default version ID
	 */
	
	private static final long serialVersionUID = -4991047930344201430L;

	/**
	 * Where the reasoning was put: "class " plus a canonical class name, a caller-given locator,
	 * or an empty string for the 9.0 reasonings.
	 */
	private String location;

	private int reasonType;

	private String reason;
		
	/**
	 * Private, so only the factory methods in this class can choose an originator; every factory
	 * method shown here uses STA or SERVER.
	 */
	private enum Originator
	{
		STA,

		SERVER,

		AGENT,

		NV,

		MANUAL,

		STAPLE,

	    CLIENT,

	    /**
	     * Spare constants; appending after them keeps the ordinals of the existing constants
	     * stable.
	     */
	    FUTURE1,
	    FUTURE2,
	    FUTURE3,
	    FUTURE4,
	    FUTURE5
	};

	/**
	 * The product who originated the fail
	 */
	private Originator product;

	// the timeout that elapsed, or the time the connection
	// turned not alive
	private long longValue = Long.MIN_VALUE;

	/**
	 * If we could not connect, what the remote address and port was
	 */

	private SocketAddress remoteSocketaddress = null;

	private Exception exception = null;

	private long timestamp;  // when the reasoning was added.

	/**
	 * Never set or read in this class; it stays at Integer.MIN_VALUE.
	 */
	private int refNum = Integer.MIN_VALUE;

	@SuppressWarnings("unused")
	private String[] reservedForFuture = null;

	/**
	 * Constructor
	 */
	private CloudApiOpReasoning( Originator product,
			                     CloudApiOperationReasons reasonType,
			                     String reason)
	{
		this.product = product;
		// Only the ordinal of the reason kind is stored, so reordering or inserting constants in
		// CloudApiOperationReasons changes what already serialized instances mean.
		this.reasonType = reasonType.ordinal();		
		this.reason = reason;
		this.timestamp = System.currentTimeMillis();
	}
	
	/**
	 * There is no location if it is claimed it was a 9.0
	 * problem.
	 */
	public static CloudApiOpReasoning createSTA90()
	{
		// The 9.0 reasonings carry no location, exception or long value, only the fixed reason
		// text.
		CloudApiOpReasoning res = new CloudApiOpReasoning(
						Originator.STA ,
						CloudApiOperationReasons.TEMPORARILY_IN_9_0,
						"Temporarily in 9.0"
				);
		res.location = "";
		return res;
	}

	/**
	 * There is no location if it is claimed it was a 9.0
	 * problem.
	 */
	public static CloudApiOpReasoning createServer90()
	{
		CloudApiOpReasoning res = new CloudApiOpReasoning(
						Originator.SERVER ,
						CloudApiOperationReasons.TEMPORARILY_IN_9_0,
						"Temporarily in 9.0"
				);
		res.location = "";
		return res;
	}

	/**
	 * General factory method which creates the CloudApiOpReasoning
	 * from the arguments.
	 * Usually one of the specialized ones calls this one
	 * @param c class which puts the reasoning there
	 * @param product who originated the reasoning
	 * @param reasonType something more high level about the reason
	 * @param reason if not null, then a more detailed explanation
	 * @return the reasoning which contains all the above
	 */
	protected static CloudApiOpReasoning createCloudApiOperationReasoning(
			                                   Class<?> c,
			                            Originator product,
				CloudApiOperationReasons reasonType,
					         String reason
			)
	{
		CloudApiOpReasoning res = new CloudApiOpReasoning(
										product, reasonType, reason);
		// getCanonicalName() gives null for local and anonymous classes, which then reads "class
		// null"; a null c throws NullPointerException.
		res.location = "class " + c.getCanonicalName();
		return res;
	}

	/**
	 * sub-constructor: same as above where the location
	 * is already filled in.
	 * @param locator the location
	 *  shortly tells what to look in order to find
	 * out who/where/what put this reasoning
	 * @return the reasoning which contains the location
	 * and all of the above
	 */

	protected static CloudApiOpReasoning createCloudApiOperationReasoning(
			                               String locator,
		                            Originator product,
			CloudApiOperationReasons reasonType,
				             String reason
		)
	{
		CloudApiOpReasoning res = new CloudApiOpReasoning(
										product, reasonType, reason);
		res.location = locator;
		return res;
	}



	/**
	 *
	 * The operation in the STA object timed out.
	 *
	 * @param c class which puts the reasoning there
	 * @param timeout the timeout that elapsed
	 * @param e the exception that came with the timeout
	 * @param reason a more detailed explanation
	 */
	public static CloudApiOpReasoning xcOperationOwingToTimeout(
			                               Class<?> c,
										   long timeout,
										   Exception e,
                        String reason
										   )
	{


		CloudApiOpReasoning res = createCloudApiOperationReasoning(
				c,
				Originator.STA,
                CloudApiOperationReasons.OPERATION_TIMEOUT,
                reason
				);


		// Kept in longValue, which toString prints as a raw number with no unit.
		res.longValue = timeout;
		res.exception = e;
		return res;
	}



	/**
	 * The operation in the STA object failed because of
	 * a socket connection error.
	 *
	 * @param c class which puts the reasoning there
	 * @param s the socket whose remote address is kept
	 * @param e the exception of the connection error
	 * @param reason a more detailed explanation
	 */
	public static CloudApiOpReasoning xcOperationOwingToSocketConnectionError(
                                   Class<?> c,
                                   Socket s,
                                   Exception e,
                                   String reason
                                   )
	{
		CloudApiOpReasoning res = createCloudApiOperationReasoning(
		                c, Originator.STA,
		                CloudApiOperationReasons.SOCKET_CONNECTION_ERROR,
		                reason
				);

		// A null socket throws NullPointerException here; a socket that never connected gives a
		// null address, which toString prints as "null".
		res.remoteSocketaddress = s.getRemoteSocketAddress();
		res.exception = e;
		return res;
	}

	/**
	 * A general failure that is neither a timeout nor a connection error; the exception may be
	 * null and is then left out of toString.
	 */
	public static CloudApiOpReasoning xcOperationOwingToError(
			Class<?> c, Exception e,
			String reason
	)
	{
		CloudApiOpReasoning res = createCloudApiOperationReasoning(
				c, Originator.STA,
				CloudApiOperationReasons.OTHER_ERROR,
				reason
		);
		res.exception = e;
		return res;
	}

	/**
	 *
	 * Since the STA object was not alive.
	 *
	 *
	 * @param c class which puts the reasoning there
	 * @param whenTurnedNotAlive the java system current time since it was not alive
	 * @param reason the reason which caused it to be found not alive
	 */
	public static CloudApiOpReasoning xcOperationBecauseNotAlive(
			                                    Class<?> c,
			                                    long whenTurnedNotAlive,
                                   String reason
                                   )
	{
		CloudApiOpReasoning res = createCloudApiOperationReasoning(c, Originator.STA,
				CloudApiOperationReasons.NOT_ALIVE,
				reason
				);
		// toString shows this as a date only when it is positive, so zero or a negative value
		// shows just "Connection was not alive".
		res.longValue = whenTurnedNotAlive;
		return res;
	}


	/**
	 *
	 * The STA object is doing the operation intentionally.
	 *
	 *
	 * @param c class which puts the reasoning there
	 * @param reason a more detailed explanation
	 */
	
	public static CloudApiOpReasoning xcOperationIntentionally(
                                          Class<?> c,
                                   String reason
		)
	{
		// No exception or long value is kept, so toString shows only the kind and the reason.
		return createCloudApiOperationReasoning(c, Originator.STA,
					CloudApiOperationReasons.INTENTIONALLY,
					reason);
	}
	
	/**
	 * @inheritDoc
	 * But note that not all of the values are printed anyhow
	 */	
	@Override
	public String toString()
	{
		// Every constructor path sets product, so name() cannot meet a null here.
		StringBuilder sb = new StringBuilder(product.name());
		sb.append(' ').append(location).
		                  append(" [").append(new Date(timestamp)).
		                  append("] ");
		// Each branch compares the stored ordinal with the current enum, so a reasoning serialized
		// under a different constant order falls into the wrong branch or the unknown one.
		if (reasonType == CloudApiOperationReasons.OPERATION_TIMEOUT.ordinal())
		{
			sb.append("Operation timed out after ").append(longValue);
			appendException(sb);
		}
		else if (reasonType == CloudApiOperationReasons.SOCKET_CONNECTION_ERROR.ordinal())
		{
			sb.append("Error in connection to ").append(remoteSocketaddress);
			appendException(sb);
		}
		else if (reasonType == CloudApiOperationReasons.NOT_ALIVE.ordinal())
		{
			sb.append("Connection was not alive");
			if (longValue > 0)
			{
				sb.append(" since ").append(new Date(longValue));
			}
		}
		else if (reasonType == CloudApiOperationReasons.INTENTIONALLY.ordinal())
		{
			sb.append("Intentional operation");
		}
		else if (reasonType == CloudApiOperationReasons.OTHER_ERROR.ordinal())
		{
			sb.append("An error occured");
			appendException(sb);
		}
		else if (reasonType == CloudApiOperationReasons.REBOOT.ordinal())
		{
			sb.append("Device is rebooted");
		}
		else if (reasonType == CloudApiOperationReasons.REINIT.ordinal())
		{
			sb.append("Injector is reinitialized");
		}
		else if (reasonType == CloudApiOperationReasons.TERMINATED.ordinal())
		{
			sb.append("The relevant executable has terminated");
		}
		else
		{
			// Reached for TEMPORARILY_IN_9_0 too, since it has no branch of its own.
			sb.append("Unknown yet reason type=" + reasonType);
		}

		if (reason != null)
		{
			sb.append('\n').append(reason);
		}

		return sb.toString();
	}

	/**
	 * Appends the message and the whole stack trace, one frame per line; a missing exception adds
	 * nothing.
	 */
	private void appendException(StringBuilder sb)
	{
		if (exception == null)
		{
			return;
		}
		sb.append("\nException: ").append(exception.getMessage());
		for (StackTraceElement level : exception.getStackTrace())
		{
			sb.append('\n').append(level.toString());
		}
	}
}
