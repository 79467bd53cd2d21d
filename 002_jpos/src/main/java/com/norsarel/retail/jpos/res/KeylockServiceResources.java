package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSKeylockService
 */
public class KeylockServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "BadKeyPos", "An invalid key position was specified." }, 
      { "WaitTimedOut", "The specified timeout period expired before the desired key position was selected." },
      };

  /** 
   * Overridden base class method: 
   * 
   * @return  the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Keys are matched exactly, including case, so a request for "badKeyPos" finds no entry here.
    return contents;
  }
}
