/*
 * Tracks one verify request by its integer request ID and decodes the reply. After the base
 * tracker reads its own fields, the reply supplies a match flag, two integers and two
 * length-prefixed byte blocks. These are exposed through getters, which return false, 0 or null
 * until parseResponse has run.
 */
package com.norsarel.retail.jpos.services.biometrics;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

public class NCRBioVerifyResponseTracker extends NCRSDIntegerRequestTracker
{

    private boolean bMatch;
    private int nFARAchieved;
    private int nFRRAchieved;
    private byte[] adaptedBIR;
    private byte[] payload;

    public NCRBioVerifyResponseTracker(int nReqID)
    {
        super(nReqID);
    }

    public boolean getMatch()
    {
        return bMatch;
    }

    public int getFARAchieved()
    {
        return nFARAchieved;
    }

    public int getFRRAchieved()
    {
        return nFRRAchieved;
    }

    public byte[] getAdaptedBIR()
    {
        return adaptedBIR;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Fields are read strictly in wire order, advancing the shared nOffset[0]: base fields, a
     * boolean, two integers, then two blocks each preceded by an integer length.
     */
    public void parseResponse(NCRByteBuffer nbbOutGoing, int []nOffset)
    throws Exception {

        int dataLength=0;
        super.parseResponse(nbbOutGoing, nOffset);
        bMatch = nbbOutGoing.getBoolean(nOffset);
        nFARAchieved = nbbOutGoing.getInteger(nOffset);
        nFRRAchieved = nbbOutGoing.getInteger(nOffset);
        
        // A length of 0 still allocates an empty array, so after parsing getAdaptedBIR returns a
        // zero-length array rather than null; a negative length makes the allocation throw
        // NegativeArraySizeException.
        dataLength=nbbOutGoing.getInteger(nOffset);
        adaptedBIR=new byte[dataLength];
        if(adaptedBIR != null && dataLength > 0){
            nbbOutGoing.getData(nOffset,dataLength,adaptedBIR);
        }

        // The payload block follows directly after the adapted BIR bytes, so that block must be
        // read in full for this length to be read at the right offset.
        dataLength=nbbOutGoing.getInteger(nOffset);
        payload=new byte[dataLength];
        if(payload != null && dataLength > 0){
            nbbOutGoing.getData(nOffset,dataLength,payload);
        }
    }

}
