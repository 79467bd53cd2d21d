package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSCashDrawerService
 */
public class CashDrawerServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "CommunicationFailure", "A problem occurred with the I/O connection to the MICR device." }, 
      { "IllegalOperation", "An invalid parameter was used, or the requested operation is illegal at this time." }, 
      { "BadConfiguration", "Configuration data was invalid or missing." }, 
      { "GeneralFailure", "A general failure occurred during processing." },
      { "DeviceOffline", "The MICR device is off or offline." },
      { "DeviceInErrorState", "The request could not be completed because the MICR device is in an error state." },
      { "ThreadCreationFailure", "The MICR device was unable to create a required worker thread." },
      { "OpenDrawerFailed", "The cash drawer could not be opened." },
      { "IllegalTimeout", "Timeout values must be 0, positive or JPOS_FOREVER." },             
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // ListResourceBundle calls this once, on the first lookup, and copies the pairs into its own
    // map. The shared static array is returned as is, so changing its entries after that first
    // lookup has no effect on this bundle instance.
    return contents;
  }
}
