package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSPOSKeyboardService
 */
public class POSKeyboardServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "BadParameter", "One of the parameters contains an invalid value." }, 
      { "Illegal", "The requested operation is illegal at this time." }, 
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Only two messages live here. A key absent here ends in MissingResourceException from
    // getString unless a parent bundle supplies it.
    return contents;
  }
}
