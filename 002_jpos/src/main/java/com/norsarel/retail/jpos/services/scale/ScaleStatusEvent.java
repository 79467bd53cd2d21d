/*
 * Holds one int status, read by getSUEStatus and replaced by setSUEStatus.
 */
package com.norsarel.retail.jpos.services.scale;

public class ScaleStatusEvent
{
	private int     anStatus;
	
	public ScaleStatusEvent()
	{
		// Default is 15, not 0.
		anStatus = 15;
	}
	
	public ScaleStatusEvent( int anStatus )
	{
		this.anStatus = anStatus;
	}
	
  public int getSUEStatus() { return anStatus; }
  public void setSUEStatus( int anSUEStatus )
  {
  	anStatus = anSUEStatus;
  }
	
}
