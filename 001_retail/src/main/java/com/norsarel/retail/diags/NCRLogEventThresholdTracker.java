/*
 * Holds the threshold and reset flag read from a tally threshold reply, so that the caller can
 * read them through the getters once the reply event has been set.
 */
package com.norsarel.retail.diags;

import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Tracker for the tally threshold query (265): the status, then the integer threshold, then the
 * boolean reset-on-threshold flag.
 */
class NCRLogEventThresholdTracker extends NCRSDStatusRequestTracker
{
    private int nThreshold;
    private boolean bResetOnThreshold;


    public NCRLogEventThresholdTracker(int nReqID)
    {
        super(nReqID);
        // These stay 0 and false if parseResponse throws before reaching them, because the reply
        // event is set even when parsing fails.
        nThreshold = 0;
        bResetOnThreshold = false;
    }


    public int getThreshold()
    {
        return nThreshold;
    }


    public boolean getResetOnThreshold()
    {
        return bResetOnThreshold;
    }


    public void parseResponse(NCRByteBuffer buffer, int[] readPos) throws Exception
    {
        super.parseResponse(buffer, readPos);
        nThreshold = buffer.getInteger(readPos);
        bResetOnThreshold = buffer.getBoolean(readPos);
    }
}
