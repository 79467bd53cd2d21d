package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/**
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSJrnlHardTotals
 */
public class HardTotalsResources
extends ListResourceBundle
{
    // message ids
    // strings returned
    private final static Object[][] contents = {
        { "NoRoom", "Insufficient Free Space in HardTotals for Requested File Creation" },
        { "Validation", "Validation Failed -- Data Invalid" },
    };

    /**
     * Overridden base class method: 
     * 
     * @return Object[][] the resource bundle key value pairs
     */
    public Object[][] getContents()
    {
        // A lookup by a key not listed here falls through to any parent bundle, then ends in
        // MissingResourceException.
        return contents;
    }
}
