package com.norsarel.retail.jpos.services.posprinter;

/**
 * Used to look up the error code, extended error code, and error level
 * associated with a result code as defined in JavaPOS.  The end goal of
 * this class is to reduce the number of exceptions thrown by components
 * and provide result/error codes with less code.
 */
class RCMapEntry
{
	/**
	 * Creates an instance of this class that represents one entry in an
	 * RCMap.
	 * 
	 * @param nRC the Result Code.
	 * @param nEC the Error Code.
	 * @param nECExt the Error Code Extended, or -1 to use the result code.
	 * @param aLevel the Error Level.
	 * @param sResource the resource ID of the description.
	 */
	public RCMapEntry(int nRC, int nEC, int nECExt, int aLevel, String sResource)
	{
		// All fields are set only here and have no setters, so an entry never changes after
		// construction.
		this.nRC = nRC;
		this.nEC = nEC;
		this.nECExt = nECExt;
		nErrorLevel = aLevel;
		this.sResource = sResource;
	}
	
	/**
	 * Returns the result code associated with this entry.
	 */
	public int getResultCode()
	{
		return nRC;
	}
	
	/**
	 * Returns the error code associated with this entry.
	 */
	public int getErrorCode()
	{
		return nEC;
	}
	
	/**
	 * Returns the error code extended associated with this entry.
	 * If no such error code extended is available, then the value
	 * of the result code is returned.
	 */
	public int getErrorCodeExtended()
	{
		// -1 means no extended code of its own. For example, an entry built as (123, e, -1, ...)
		// returns 123 here.
		return (nECExt == -1) ? 
			nRC : nECExt;
	}
	
	/**
	 * Returns the error level associated with this entry.
	 */
	public int getErrorLevel()
	{
		return nErrorLevel;
	}
	
	/**
	 * Gets the resource ID that should be used to retrieve the full description
	 * of this result code or error code.
	 * @return The resource ID to use for this step.
	 */
	public String getResourceID()
	{
		return sResource;
	}
	
	//data
	private int nRC,
				nEC,
				nECExt,
				nErrorLevel;
	private String sResource;
}
