/*
 * Holds one signature capture payload: the raw bytes given at construction, and the decoded points
 * set later.
 */
package com.norsarel.retail.jpos.services.signaturecapture;

import java.awt.Point;

public class SigCapDataEvent
{
	private byte[] rawData;
	/**
	 * Stays null until setPointData is called, so getPointData returns null before then.
	 */
	private Point[] pointData;
	
	public SigCapDataEvent(byte[] rawData)
	{
		this.rawData = rawData;
	}
	
	public Point[] getPointData()
	{
		return pointData;
	}

	public void setPointData(Point[] pointData)
	{
		this.pointData = pointData;
	}
	
	public byte[] getRawData()
	{
		return rawData;
	}

	public void setRawData(byte[] rawData)
	{
		this.rawData = rawData;
	}
}
