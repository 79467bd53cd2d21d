package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the check scanner service
 */
public class CheckScannerServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "BadParameter", "One of the parameters contains an invalid value." }, 
      { "CannotSetDocHeightWidth", "Cannot set DocumentHeight or DocumentWidth manually when CapAutoSize is true." }, 
      { "CheckPresent", "There is a check inserted in the device." }, 
      { "CoverOpen", "The operation failed because the printer cover is open." }, 
      { "EmptyArray", "An array parameter was null or empty." },
      { "GeneralFailure", "A general failure occurred during processing." },
      { "LineError", "The operation failed due to a line error." },
      { "NoCheckPresent", "There is no check inserted in the device." },
      { "NoConcurrentMICR", "Concurrent MICR reads are not supported by this device." },
      { "NoRoom", "There is not enough room for the image in memory." },
      
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Every key must be unique and non-null in this array. A null key or value makes the first
    // lookup throw NullPointerException, and a repeated key keeps only its later entry's text.
    return contents;
  }
}
