package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Contains information about a station or stations on the printer.
 */
class StationInfo
{
	/**
	 * PrinterInfo.parseData creates one instance for each station the model reports present. The
	 * getters return whatever the last parseData stored and never query the model themselves.
	 */
	public StationInfo()
	{
		super();
	}
	
	/**
	 * Gets alternate closed compatible color support. 
	 * TRUE means dark gray, light gray, and slot are valid color value 
	 * for printTwoNormal and bufferPrint.
	 * @return Returns the bCapAlternateColor.
	 */
	public boolean getCapAlternateColor()
	{
		return bCapAlternateColor;
	}
	/**
	 * Gets print bar code support surport
	 * @return Returns the bCapBarCodes.
	 */
	public boolean getCapBarCodes()
	{
		return bCapBarCodes;
	}
	/**
	 * Gets <i>bold</i> character support
	 * @return Returns the bCapBold.
	 */
	public boolean getCapBold()
	{
		return bCapBold;
	}
	/**
	 * Supports double high characters
	 * @return Returns the bCapDoubleHigh.
	 */
	public boolean getCapDoubleHigh()
	{
		return bCapDoubleHigh;
	}
	/**
	 * Supports double wide characters
	 * @return Returns the bCapDoubleWide.
	 */
	public boolean getCapDoubleWide()
	{
		return bCapDoubleWide;
	}
	/**
	 * Supports double wide and double high characters.  
	 * This is not the same as, nor does this property influnce, CapDoubleWide or CapDoubleHigh.
	 * @return Returns the bCapDoubleWideHigh.
	 */
	public boolean getCapDoubleWideHigh()
	{
		return bCapDoubleWideHigh;
	}
	/**
	 * Is there support for printing graphic-quality color images?
	 * @return Returns the bCapImages.
	 */
	public boolean getCapImages()
	{
		return bCapImages;
	}
	/**
	 * Supports italic character support
	 * @return Returns the bCapItalic.
	 */
	public boolean getCapItalic()
	{
		return bCapItalic;
	}
	/**
	 * Returns true if there support for 90-degree left rotation 
	 * @return Returns the bCapLeft90.
	 */
	public boolean getCapLeft90()
	{
		return bCapLeft90;
	}
	/**
	 * Returns true if there is support for 90-degree right rotation 
	 * @return Returns the bCapRight90.
	 */
	public boolean getCapRight90()
	{
		return bCapRight90;
	}
	/**
	 * Returns true if there is support for 180-degreee rotation. 
	 * @return Returns the bCapRotate180.
	 */
	public boolean getCapRotate180()
	{
		return bCapRotate180;
	}
	/**
	 * Returns true if there is support of cartridge cleaning sensor for monochrome
	 * ATM printers. 
	 * @return Returns the bCapCartridgeCleaningSensor.
	 */
	public boolean getCapCartridgeCleaningSensor()
	{
		return bCapCartridgeCleaningSensor;
	}
	/**
	 * True means cartridge empty sensor.
	 * @return Returns the bCapCatridgeEmptySensor.
	 */
	public boolean getCapCatridgeEmptySensor()
	{
		return bCapCatridgeEmptySensor;
	}
	/**
	 * Returns true if there is support for cartridge near empty sensor
	 * for monochrome ATM printers. 
	 * @return Returns the bCapCartridgeNearEmptySensor.
	 */
	public boolean getCapCartridgeNearEmptySensor()
	{
		return bCapCartridgeNearEmptySensor;
	}
	/**
	 * Returns true of there is support of cartridge removed sensor for monochrome ATM printers. 
	 * @return Returns the bCapCartridgeRemovedSensor.
	 */
	public boolean getCapCartridgeRemovedSensor()
	{
		return bCapCartridgeRemovedSensor;
	}	
	
	/**
	 * Returns true if there is support of paper low sensor for the station.
	 * @return Returns the bCapPaperLowSensor.
	 */
	public boolean getCapPaperLowSensor()
	{
		return bCapPaperLowSensor;
	}
	
	/**
	 * Returns true if there is support of paper out sensor for the station. 
	 * @return Returns the bCapPaperOutSensor.
	 */
	public boolean getCapPaperOutSensor()
	{
		return bCapPaperOutSensor;
	}
	/**
	 * Are stamp ($, Yen, Euro) characters supported?
	 * @return Returns the bCapStamp.
	 */
	public boolean getCapStamp()
	{
		return bCapStamp;
	}
	/**
	 * Is there support under line?
	 * @return Returns the bCapUnderline.
	 */
	public boolean getCapUnderline()
	{
		return bCapUnderline;
	}	
	
	/**
	 * 0=No feed, else number of lines from last mark
	 * @return Returns the nCapMarkFeed.
	 */
	public int getCapMarkFeed()
	{
		return nCapMarkFeed;
	}
	/**
	 * @return Returns the sLineCharsList.
	 */
	public String getLineCharsList()
	{
		return sLineCharsList;
	}
	
	/**
	 * @return Returns the sBarcodeRotationList.
	 */
	public String GetBarcodeRotationList()
	{
		return sBarcodeRotationList;
	}
	
	
	/**
	 * Reads 19 booleans, one integer and two strings, in this exact order. The order must match
	 * the station block in the model's reply, since PrinterInfo.parseData continues reading from
	 * the same buffer right after this returns.
	 */
	public boolean parseData(NCRByteBuffer aBuffer, int[] aResultCode)
	{
		boolean bRetVal = true;
		
		// Any Throwable returns false. Fields read before the failure keep their new values, and
		// the rest keep their previous ones.
		try{
			bCapAlternateColor = aBuffer.getBoolean(aResultCode);
			bCapBarCodes = aBuffer.getBoolean(aResultCode);
			bCapBold = aBuffer.getBoolean(aResultCode);
			bCapDoubleHigh = aBuffer.getBoolean(aResultCode);
			bCapDoubleWide = aBuffer.getBoolean(aResultCode);
			bCapDoubleWideHigh = aBuffer.getBoolean(aResultCode);
			bCapImages = aBuffer.getBoolean(aResultCode);
			bCapItalic = aBuffer.getBoolean(aResultCode);
			bCapLeft90 = aBuffer.getBoolean(aResultCode);
			bCapRight90 = aBuffer.getBoolean(aResultCode);		
			bCapRotate180 = aBuffer.getBoolean(aResultCode);
			bCapCartridgeCleaningSensor = aBuffer.getBoolean(aResultCode);
			bCapCatridgeEmptySensor = aBuffer.getBoolean(aResultCode);
			bCapCartridgeNearEmptySensor = aBuffer.getBoolean(aResultCode);
			bCapCartridgeRemovedSensor = aBuffer.getBoolean(aResultCode);
			bCapPaperLowSensor = aBuffer.getBoolean(aResultCode);
			bCapPaperOutSensor = aBuffer.getBoolean(aResultCode);
			bCapStamp = aBuffer.getBoolean(aResultCode);
			bCapUnderline = aBuffer.getBoolean(aResultCode);
			nCapMarkFeed = aBuffer.getInteger(aResultCode);
			sLineCharsList = aBuffer.getString(aResultCode);
			sBarcodeRotationList = aBuffer.getString(aResultCode);			
		}
		catch (Throwable aIgnored) 
		{
			bRetVal = false;
		}
		return bRetVal;
	}
		
	private boolean bCapAlternateColor;
	private boolean bCapBarCodes;
	private boolean bCapBold;
	private boolean bCapDoubleHigh;
	private boolean bCapDoubleWide;
	private boolean bCapDoubleWideHigh;
	private boolean bCapImages;
	private boolean bCapItalic;
	private boolean bCapLeft90;
	private boolean bCapRight90;
	private boolean bCapRotate180;
	private boolean bCapCartridgeCleaningSensor;
	private boolean bCapCatridgeEmptySensor;
	private boolean bCapCartridgeNearEmptySensor;
	private boolean bCapCartridgeRemovedSensor;
	private boolean bCapPaperLowSensor;
	private boolean bCapPaperOutSensor;
	private boolean bCapStamp;
	private boolean bCapUnderline;
	private int nCapMarkFeed;
	private String sLineCharsList;
	private String sBarcodeRotationList;

}
