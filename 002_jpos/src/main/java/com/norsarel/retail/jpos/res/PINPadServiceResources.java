package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSPINPadService
 */
public class PINPadServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "EmptyArray", "An array parameter was null or empty." },
      { "EmptyString", "A string parameter was null or emtpy." },
      { "CommunicationFailure", "A problem occurred with the I/O connection to the PIN Pad device." }, 
      { "IllegalOperation", "An invalid parameter was used, or the requested operation is illegal at this time." }, 
      { "BadConfiguration", "Configuration data was invalid or missing." }, 
      { "GeneralFailure", "A general failure occurred during processing." },
      };

  /** 
   * Overridden base class method: 
   * 
   * @return  the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // These keys repeat names used in other service bundles. Each bundle is a separate class, so
    // the same key can carry device-specific text, such as this PIN Pad communication message.
    return contents;
  }
}
