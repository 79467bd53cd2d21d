/*
 * Pairs an int scale weight with an int status, and the SW_ constants 0–4 name the status values.
 */
package com.norsarel.retail.jpos.services.scale;

public class ScaleWeightEvent
{
  public static final int SW_OK                  = 0;
  public static final int SW_BAD_WEIGHT_SUFFIX   = 1;
  public static final int SW_BAD_WEIGHT_PREFIX   = 2;
  public static final int SW_BAD_WEIGHT          = 3;
  public static final int SW_SERIAL              = 4;

	private int     anScaleWeight;
	private int     anWeightStatus;
	
	public ScaleWeightEvent()
	{
		// Both fields start at 0, so a default event reads as weight 0 with status SW_OK.
		anScaleWeight  = 0;
		anWeightStatus = 0;
	}
	
	public ScaleWeightEvent(int anScaleWeight, int   anWeightStatus)
	{
		this.anScaleWeight  = anScaleWeight;
		this.anWeightStatus = anWeightStatus;
	}
	
  public int getWeightStatus() { return anWeightStatus; }
  public int getScaleWeight()  { return anScaleWeight; }

  /**
   * Neither setter checks its argument, so any int is stored as given, including values outside
   * 0–4.
   */
  public void setWeightStatus(int anWeightStatus)
  {
  	this.anWeightStatus = anWeightStatus;
  }
  public void setScaleWeight(int anWeight)
  {
  	this.anScaleWeight = anWeight;
  }  	
}
