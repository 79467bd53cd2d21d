package com.norsarel.retail.diags;

/**
 * Per-source tally handle. The constructor only stores the names. initialize takes a counted proxy
 * reference and opens the tally, and terminate closes the tally and releases the reference. Other
 * methods throw 3 before initialize or after terminate.
 */
public class NCRTallies
{

	//Define strings to hold the source and extra ID until the tally is opened.
	private String sSource = null;
	private String sExtraID = null;
	
	//Pointer to the proxy.
	private NCRLogsTalliesProxy proxyLogsTallies = null;

	//The Tally ID used to communicate with the Logs/Tallies Proxy.
	private int nTallyID = 0;

	/**
	 * Constructor for the NCRTallies object.
	 * 
	 * @param sSource The source of the tally.
	 * @param sExtraID Additional information that makes the source name unique.  For
	 * instance, if the source is "ptr", extraID might be "0".
	 */
	public NCRTallies( String sSource, String sExtraID )
	{
		//Save the source and extraID until the initialize method is called.
		this.sSource = sSource;
		this.sExtraID = sExtraID;
	}
	
	/**
	 * This method is used to get a reference to the proxy and open a tally.  It must
	 * be called before any other methods may be executed.
	 * 
	 * @exception NCRLogsTalliesException Thrown if a reference cannot be obtained
	 * to the proxy or a tally cannot be opened.
	 */
	public void initialize() throws NCRLogsTalliesException
	{
		//Get a reference to the Logs/Tallies proxy and bomb out if it can't be found.
		this.proxyLogsTallies = NCRLogsTalliesProxy.getProxy();
		// If openTally throws after this point, the proxy field is already set and nTallyID is
		// still 0. terminate then still releases the reference, after sending a close for ID 0.
		// Calling initialize twice takes two references, but terminate releases only one.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		
		//Open the tally.
		this.nTallyID = this.proxyLogsTallies.openTally( this.sSource, this.sExtraID );
	}
	
	/**
	 * This method closes the tally and releases the reference to the
	 * proxy.
	 * 
	 * @exception NCRLogsTalliesException Thrown if an error occurs while closing the
	 * tally.
	 */
	public void terminate() throws NCRLogsTalliesException
	{
		//If the proxy pointer isn't null then close the tally and release our reference.
		if ( this.proxyLogsTallies != null ) {
			// The tally is closed before the reference is released, because the release may
			// terminate the shared proxy. If closeTally throws, the reference stays held and the
			// handle stays usable, so terminate can be called again.
			this.proxyLogsTallies.closeTally( nTallyID );
			NCRLogsTalliesProxy.releaseRef();
			this.proxyLogsTallies = null;
		}
	
	}
	
	/**
	 * This method registers a tally with the proxy.
	 * 
	 * @param sTallyName The name of the tally.
	 * @param bDiscardOnClose Flag sent to the proxy with the registration.
	 * @return The tally index that can be used to increment the tally
	 * like this:
	 * 
	 * incrementTally( nTallyIndex, 1 );
	 * @exception NCRLogsTalliesException Thrown if an error occurs.
	 */
	public int registerTally( String sTallyName, boolean bDiscardOnClose ) throws NCRLogsTalliesException
	{
		//Make sure that the proxy is available.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		
		//Register the tally.
		return this.proxyLogsTallies.registerTally( nTallyID, sTallyName, bDiscardOnClose );
	}
	
	/**
	 * registerTallies registers multiple tally names at one time, one
	 * registration per name.
	 * 
	 * @param nNumTallies Not used; every name in asTallyNames is registered.
	 * @param asTallyNames The string array of tally names.  For example:
	 * {"ActiveTime", "ExpressTime", "TotalPowerFails"}.
	 * @param anTallyIndeces The caller-supplied array that receives the tally
	 * index for each name.
	 * @exception NCRLogsTalliesException Thrown if there is an error registering
	 * the tallies or if invalid input parameters are provided.
	 */
	public void registerTallies( int nNumTallies, String[] asTallyNames, int[] anTallyIndeces ) throws NCRLogsTalliesException
	{
		//Make sure that the proxy is available, then loop the tallies and ask the proxy to register them.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		// nNumTallies is not checked. anTallyIndeces must be at least as long as asTallyNames, or
		// ArrayIndexOutOfBoundsException is thrown after the earlier names are already registered.
		if ( ( asTallyNames == null ) || ( anTallyIndeces == null ) ) { throw new NCRLogsTalliesException(9); }
		
		// Names are registered one request at a time, and a failure partway leaves the earlier
		// registrations in place.
		for ( int i = 0; i < asTallyNames.length; i++ ) {
			anTallyIndeces[i] = registerTally( asTallyNames[i], false );
		}
	}
	
	public void incrementTally( int nIndex, int nValue ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connection and increment the tally.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		// nIndex is a value returned by registerTally for this same tally ID.
		this.proxyLogsTallies.incrementTally( nTallyID, nIndex, nValue );
	}
	
	public void flushTallies() throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and flush the tallies.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		this.proxyLogsTallies.flushTallies( nTallyID );
	}
	
	public void deleteTally( int nIndex ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and delete the tally.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		this.proxyLogsTallies.deleteTally( nTallyID, nIndex );
	}
	
	public void setTally( int nIndex, int nValue ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and set the tally.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		this.proxyLogsTallies.setTally( nTallyID, nIndex, nValue );
	}
	
	public int getTally( int nIndex ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and query for the tally value.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		return this.proxyLogsTallies.getTally( nTallyID, nIndex );
	}
	
	public void setTallyThreshold( int nIndex, int nThreshold, boolean bResetOnThreshold ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and set the tally threshold.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		this.proxyLogsTallies.setTallyThreshold( nTallyID, nIndex, nThreshold, bResetOnThreshold );
	}
	
	public int getTallyThreshold( int nIndex ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and query for the tally threshold.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		return this.proxyLogsTallies.getTallyThreshold( nTallyID, nIndex );
	}
	
	public boolean getTallyThresholdResetBoolean( int nIndex ) throws NCRLogsTalliesException
	{
		//Make sure the proxy is connected and query for the tally threshold "reset on threshold" boolean.
		if ( this.proxyLogsTallies == null ) { throw new NCRLogsTalliesException(3); }
		return this.proxyLogsTallies.getTallyThresholdResetBoolean( nTallyID, nIndex );
	}
}
