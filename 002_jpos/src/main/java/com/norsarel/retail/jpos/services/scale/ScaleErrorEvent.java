/*
 * Carries a single int error status; the no-arg constructor sets it to 0 and setErrorStatus
 * replaces it.
 */
package com.norsarel.retail.jpos.services.scale;

public class ScaleErrorEvent
{
	private int     nError;
	
	public ScaleErrorEvent()
	{	
	  nError = 0;
	}
	
	public ScaleErrorEvent( int anError )
	{
		nError = anError;
	}
	
  public int getErrorStatus() { return nError; }
  public void setErrorStatus( int anError )
  {
  	nError = anError;
  }
	
}
