package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSSignatureCaptureService
 */
public class SignatureCaptureServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "EmptyArray", "An array parameter was null or empty." },
      { "EmptyString", "A string parameter was null or emtpy." },
      { "CommunicationFailure", "A problem occurred with the I/O connection to the Signature Capture device." }, 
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
    // The same six keys appear in the PIN Pad bundle with identical text, except
    // CommunicationFailure, which names the Signature Capture device. A lookup gets whichever text
    // belongs to the bundle it loaded.
    return contents;
  }
}
