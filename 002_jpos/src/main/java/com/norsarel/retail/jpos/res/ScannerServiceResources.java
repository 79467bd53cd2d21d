/*
 * Holds the scanner service's failure messages as a resource bundle, most of them keyed after a
 * DirectIO command name. Where the key and the command differ, such as GetStatusFailed for
 * GetStatus and ScannerProgram for Program, a lookup must use the key as written. The rows are
 * loaded into the bundle's map on the first lookup.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSScannerService
 */
public class ScannerServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "GetStatusFailed", "The scanner DirectIO:GetStatus failed." }, 
      { "DirectIOParameter", "The scanner DirectIO failed with an illegal parameter." }, 
      { "GetROMData", "The scanner DirectIO:GetROMData failed." }, 
      { "NotOnFile", "The scanner DirectIO:NotOnFile failed." },
      { "GetPacesetterData", "The scanner DirectIO:GetPacesetterData failed." },
      { "PacesetterReset", "The scanner DirectIO:PacesetterReset failed." },
      { "PacesetterEnableMode3", "The scanner DirectIO:PacesetterEnableMode3 failed." },
      { "PacesetterDisableMode3", "The scanner DirectIO:PacesetterDisableMode3 failed." },
      { "SendDirect", "The scanner DirectIO:SendDirect failed." },
      { "ScannerSuspend", "The scanner DirectIO:ScannerSuspend failed." },
      { "ScannerStart", "The scanner DirectIO:ScannerStart failed." },
      { "ScannerReset", "The scanner DirectIO:ScannerReset failed." },
      { "EnableTone", "The scanner DirectIO:EnableTone failed." },
      { "DisableTone", "The scanner DirectIO:DisableTone failed." },
      { "ToneBeep", "The scanner DirectIO:ToneBeep failed." },
      { "ScannerProgram", "The scanner DirectIO:Program failed." },
      { "DeviceInfo", "The scanner DirectIO:DeviceInfo failed." },
      { "ConfigInfo", "The scanner DirectIO:ConfigInfo failed." },
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // The array returned here is read once per bundle instance to build the lookup map, and a
    // repeated key would keep the later row's text.
    return contents;
  }
}
