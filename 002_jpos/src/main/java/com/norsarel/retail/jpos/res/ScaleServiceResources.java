package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSScaleService
 */
public class ScaleServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "GetCap", "The scale get Capability failed." }, 
      { "GetProperty", "The scale get Property failed." }, 
      { "SetProperty", "The scale set Property failed." }, 
      { "ClearInput", "The scale ClearInput failed." },
      { "ReadWeight", "The scale ReadWeight failed." },
      { "DisplayText", "The scale DisplayText failed." },
      { "GetStatus", "The scale DirectIO:GetStatus failed." },
      { "DirectIOParameter", "The scale DirectIO failed with an illegal parameter." },
      { "GetROMData", "The scale DirectIO:GetROMData failed." },
      { "SendDirect", "The scale DirectIO:SendDirect failed." },
      { "DisplayDirect", "The scale DirectIO:DisplayDirect failed." },
      { "ReadWeightDelay", "The scale DirectIO:ReadWeightDelay failed." },
      { "GetLiveWeight", "The scale DirectIO:GetLiveWeight failed." },
      { "LiveWeightZero", "Scale is at Zero" },
      { "IllegalTimeout", "Illegal Timeout Value Declared"},
      };

  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Keys name the failing operation without a device prefix. A caller must load this class's
    // bundle to get the scale wording, because an identical key such as SendDirect or GetROMData
    // in the scanner bundle resolves to scanner text.
    return contents;
  }
}
