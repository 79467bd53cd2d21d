/*
 * Tracks a master-online request and keeps the provider's protocol version from the response.
 * parseResponse reads one byte for the major version and then one for the minor, and both stay 0
 * until it runs.
 */
package com.norsarel.retail.diags;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

class NCRDCMasterOnlineResponseTracker extends NCRSDRequestTracker
{
    private byte nMajorVersion;
    private byte nMinorVersion;


    public byte getMajorVersion()
    {
        return nMajorVersion;
    }


    public byte getMinorVersion()
    {
        return nMinorVersion;
    }


    public NCRDCMasterOnlineResponseTracker(int nReqID)
    {
        super(nReqID);
        nMajorVersion = 0;
        nMinorVersion = 0;
    }


    public void parseResponse(NCRByteBuffer buffer, int[] readPos)
    {
        // The major byte must come first to match the order of the response.
        nMajorVersion = buffer.getByte(readPos);
        nMinorVersion = buffer.getByte(readPos);
    }
}
