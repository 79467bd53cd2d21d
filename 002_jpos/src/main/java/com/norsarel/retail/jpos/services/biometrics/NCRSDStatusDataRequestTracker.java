/*
 * Tracks a request by integer ID and reads one length-prefixed block of bytes from its reply,
 * after the fields the base tracker parses.
 */
package com.norsarel.retail.jpos.services.biometrics;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStatusDataRequestTracker extends NCRSDIntegerRequestTracker
{

    private byte[] aData;

    public NCRSDStatusDataRequestTracker(int nReqID) {
        super(nReqID);
    }

    /**
     * Valid only after parseResponse, because aData is null until then and reading its length
     * would throw NullPointerException.
     */
    public int getLength() {
        return aData.length;
    }

    public byte[] getData() {
        return aData;
    }
 
    public void parseResponse(NCRByteBuffer nbbOutGoing, int []nOffset)
    throws Exception {

        int dataLength=0;
        super.parseResponse(nbbOutGoing, nOffset);
        
        // A length of 0 gives an empty array and reads no bytes; the offset then points just past
        // the length integer.
        dataLength=nbbOutGoing.getInteger(nOffset);
        aData=new byte[dataLength];
        if(aData != null && dataLength > 0){
            nbbOutGoing.getData(nOffset,dataLength,aData);
        }
    }
}
