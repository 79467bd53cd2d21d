/*
 * Maps the single key setScreenMode to its message text for the LineDisplay service through a
 * resource bundle.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

public class LineDisplayServiceResources extends ListResourceBundle
{
  private final static Object[][] contents = { 
    { "setScreenMode", "The Screen Mode Property Can Only be Set After Open/Claim but Before Enable." },
  };

  public Object[][] getContents()
  {
    return contents;
  }
}
