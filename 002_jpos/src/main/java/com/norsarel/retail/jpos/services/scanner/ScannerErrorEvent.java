package com.norsarel.retail.jpos.services.scanner;

/**
 * The ScannerErrorEvent object is used to represent multiple scanner error 
 * events.
 */
public class ScannerErrorEvent
{
	/**
	 * There is no no-argument constructor, so every event starts with an explicit error value. The
	 * getter is getError and the setter is setErrorStatus, and both use this field.
	 */
	private int     nError;
	
	/**
	 * Constructs a ScannerErrorEvent object with values specified by the 
	 * parameter.
	 * 
	 * @param anError			The error
	 */
	public ScannerErrorEvent( int anError )
	{
		nError = anError;
	}
	
	/**
	 * Returns the error
	 * 
	 * @return The error
	 */
  public int getError() { return nError; }
  
  /**
   * Sets the error.
   * 
   * @param anError				The new error
   */
  public void setErrorStatus( int anError )
  {
  	nError = anError;
  }
	
}
