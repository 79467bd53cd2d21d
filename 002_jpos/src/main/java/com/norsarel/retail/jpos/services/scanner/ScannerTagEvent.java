package com.norsarel.retail.jpos.services.scanner;

/**
 * The ScannerTagEvent object is used to represent a scanner tag event.
 */
public class ScannerTagEvent
{
  /**
   * Tag status codes 0 to 4 have the same values as SW_OK through SW_SERIAL in ScaleWeightEvent.
   * The default status of 0 is TS_OK.
   */
  public static final int TS_OK                  = 0;
  public static final int TS_BAD_TAG_SUFFIX      = 1;
  public static final int TS_BAD_TAG_PREFIX      = 2;
  public static final int TS_BAD_TAG             = 3;
  public static final int TS_SERIAL              = 4;

	private int     anScanDataType;
	private byte[]  aaScanData;
	private byte[]  aaScanDataLabel;
	private int     anTagStatus;
	
	/**
	 * Constructs a ScannerTagEvent object with default values.
	 */
	public ScannerTagEvent()
	{
		anScanDataType  = 0;
		// The default leaves both byte arrays null, so callers of getScanData and getScanDataLabel
		// must allow for null.
		aaScanData      = null;
		aaScanDataLabel = null;
		anTagStatus     = 0;
	}
	
	/**
	 * Constructs a ScannerTagEvent object with values specified by the 
	 * parameters.
	 * 
	 * @param anTagStatus					The tag status
	 * @param anScanDataType			The scan data type
	 * @param aaScanData					The scan data
	 * @param aaScanDataLabel			The scan data label
	 */
	public ScannerTagEvent( int anTagStatus, int anScanDataType, 
			                      byte[] aaScanData, byte[] aaScanDataLabel)
	{
		// The arrays are kept by reference and not copied, so later changes to the caller's array
		// show through the getters. The parameters come status first, which differs from the field
		// order.
		this.anScanDataType  = anScanDataType;
		this.aaScanData      = aaScanData;
		this.aaScanDataLabel = aaScanDataLabel;
		this.anTagStatus     = anTagStatus;
	}
	
  /**
   * Returns the tag status
   * 
   * @return The tag status
   */
  public  int getTagStatus() { return anTagStatus; }
  
  /**
   * Returns the scan data type
   * 
   * @return The scan data type
   */
  public  int getScanDataType()  { return anScanDataType; }
  
  /**
   * Returns the scan data
   * 
   * @return The scan data
   */
  public  byte[] getScanData() { return aaScanData; }
  
  /**
   * Returns the scan data label
   * 
   * @return The scan data label
   */
  public  byte[] getScanDataLabel() { return aaScanDataLabel; }
  
  
  /**
   * Sets the tag status.
   * 
   * @param anTagStatus				The new tag status
   */
  public void setTagStatus(int anTagStatus)
  {
  	this.anTagStatus = anTagStatus;
  }
  
  /**
   * Sets the scan data type.
   * 
   * @param anScanDataType			The new scan data type
   */
  public void setScanDataType(int anScanDataType)
  {
  	this.anScanDataType = anScanDataType;
  }
  
  /**
   * Sets the scan data.
   * 
   * @param aaScanData				The new scan data
   */
  public void setScanData(byte[] aaScanData) { this.aaScanData = aaScanData; }
  
  /**
   * Sets the scan data label.
   * 
   * @param aaScanDataLabel				The new scan data label
   */
  public void setScanDataLabel(byte[] aaScanDataLabel) { this.aaScanDataLabel = aaScanDataLabel; }
}
