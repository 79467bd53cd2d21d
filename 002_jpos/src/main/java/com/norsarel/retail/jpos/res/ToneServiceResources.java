package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSToneService
 */
public class ToneServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "Aborted", "The request was aborted by another application." }, 
      { "BadParameter", "One of the parameters contains an invalid value." }, 
      { "EmptyString", "A string parameter was null or emtpy." }
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Only three keys resolve here. Any other key passes to a parent bundle, if one is set, and
    // otherwise ends in MissingResourceException.
    return contents;
  }
}
