/*
 * Tracks a mask-and-level request and keeps the two integers from its response. parseResponse
 * reads the mask first and then the level, and until it runs both getters return 0.
 */
package com.norsarel.retail.diags;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

public class NCRDCMaskAndLevelResponseTracker extends NCRSDRequestTracker
{
    private int nMask;
    private int nLevel;


    public int getLevel()
    {
        return nLevel;
    }


    public int getMask()
    {
        return nMask;
    }


    public NCRDCMaskAndLevelResponseTracker(int nReqID)
    {
        super(nReqID);
        nMask = 0;
        nLevel = 0;
    }


    public void parseResponse(NCRByteBuffer buffer, int[] readPos)
    {
        nMask = buffer.getInteger(readPos);
        nLevel = buffer.getInteger(readPos);
    }
}
