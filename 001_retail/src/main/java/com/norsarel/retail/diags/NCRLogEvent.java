package com.norsarel.retail.diags;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;

/**
 * Per-source event log handle, the log counterpart of NCRTallies. initialize takes a counted proxy
 * reference and opens the log, and terminate closes the log and releases the reference. logEvent
 * never throws: an event that cannot be logged is only traced.
 */
public class NCRLogEvent
{
	protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRLogEvent";

	//Define strings to hold the source and extra ID until the log is opened.
	private String sSource = null;
	private String sExtraID = null;

	//Pointer to the proxy.
	private NCRLogsTalliesProxy proxyLogsTallies = null;

	//The Log ID used to communicate with the Logs/Tallies Proxy.
	private int nLogID = 0;

	/**
	 * Constructor for the NCRLogEvent object.
	 * 
	 * @param sSource The source of the events.
	 * @param sExtraID Additional information that makes the source name unique.
	 */
	public NCRLogEvent( String sSource, String sExtraID )
	{
		this.sSource = sSource;
		this.sExtraID = sExtraID;
	}

	/**
	 * Gets a reference to the proxy and opens a log. If the log cannot be opened, the reference
	 * is released again before the exception is thrown.
	 * 
	 * @exception NCRLogsTalliesException Thrown if a reference cannot be obtained to the proxy or
	 * a log cannot be opened.
	 */
	public void initialize() throws NCRLogsTalliesException
	{
		NCRLogsTalliesProxy proxy = NCRLogsTalliesProxy.getProxy();
		try {
			this.nLogID = proxy.openLog( this.sSource, this.sExtraID );
		} catch ( NCRLogsTalliesException e ) {
			NCRLogsTalliesProxy.releaseRef();
			throw e;
		}
		this.proxyLogsTallies = proxy;
	}

	/**
	 * Closes the log and releases the reference to the proxy.
	 * 
	 * @exception NCRLogsTalliesException Thrown if an error occurs while closing the log.
	 */
	public void terminate() throws NCRLogsTalliesException
	{
		if ( this.proxyLogsTallies != null ) {
			try {
				this.proxyLogsTallies.closeLog( nLogID );
			} finally {
				NCRLogsTalliesProxy.releaseRef();
				this.proxyLogsTallies = null;
			}
		}
	}

	/**
	 * Logs one event. The event code carries the severity in its top two bits and the category in
	 * the 12 bits above the low 16.
	 * 
	 * @param nEventCode The event code.
	 * @param strings The insertion strings of the event, or null.
	 */
	public void logEvent( int nEventCode, String[] strings )
	{
		if ( this.proxyLogsTallies == null ) {
			gSysTrace.trace(16, gsClassName, "logEvent", "Log not open, event " + nEventCode + " dropped.");
			return;
		}
		try {
			this.proxyLogsTallies.logEvent( nLogID, nEventCode, null, strings );
		} catch ( NCRLogsTalliesException e ) {
			gSysTrace.trace(16, gsClassName, "logEvent", "Unable to log event " + nEventCode + ", status " + e.getStatus());
		}
	}
}
