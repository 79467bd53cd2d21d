package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSMotionSensorService
 */
public class MotionSensorServiceResources extends ListResourceBundle
{
    // message ids
    // strings returned
    private final static Object[][] contents = {
        { "WaitTimedOut", "The specified timeout period expired before the motion was detected." }, 
        };
  
    /** 
     * Overridden base class method: 
     * 
     * @return  the resource bundle key value pairs
     */
    public Object[][] getContents()
    {
        // This table has a single entry. Any other key is looked up in the parent bundle, if one
        // is set, and otherwise fails.
        return contents;
    }
}
