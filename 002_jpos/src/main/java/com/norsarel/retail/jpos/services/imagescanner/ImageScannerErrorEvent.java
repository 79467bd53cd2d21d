package com.norsarel.retail.jpos.services.imagescanner;

/**
 * This class encapsulates the error event data to send to an application.
 */
public class ImageScannerErrorEvent
{
	/**
	 * Error condition.
	 */
	private int                nError;
	
	/**
	 * Constructor.
	 * 
	 * @param nError Error condition.
	 */
	public ImageScannerErrorEvent( int nError )
	{
		this.nError = nError;
	}
	
	/**
	 * Return the error condition.
	 * 
	 * @return The error condition.
	 */
	public int getError()
	{
		return this.nError;
	}
	
	/**
	 * Set the error condition.
	 * 
	 * @param nError Error condition.
	 */
	public void setErrorStatus( int nError )
	{
		// The error can be replaced after construction, so one event object may carry a different
		// condition later.
		this.nError = nError;
	}
}
