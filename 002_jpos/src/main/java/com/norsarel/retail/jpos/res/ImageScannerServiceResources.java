/*
 * Supplies the ImageScanner service's message texts by key, as a resource bundle whose lookup
 * table is built from the contents array.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

public class ImageScannerServiceResources extends ListResourceBundle
{
  /**
   * Each value must be a String for getString to return it, and the two joined literals still form
   * one String value.
   */
  private final static Object[][] contents = { 
    { "InvalidObjectType", "Object should be of type byte[] or not empty."},
	{ "InvalidUVCControlID", "Invalid UVC control ID."
    		                 + "This error occurs when ImageScanner SO try to access undefined UVC control ID."},
	{ "NoMetaData", "Metadata not is available at device."},
	{ "RefreshingMetadata", "Device is refreshing Metadata buffer."},
	{ "ScanwatchNotLicensed", "Scanwatch is not licensed in device."},
    { "ArrayTooSmall", "Byte array is too small for return data"},
    };

  public Object[][] getContents()
  {
    return contents;
  }
}
