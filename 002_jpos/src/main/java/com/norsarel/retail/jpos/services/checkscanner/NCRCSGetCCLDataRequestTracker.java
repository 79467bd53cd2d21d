package com.norsarel.retail.jpos.services.checkscanner;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * This class tracks asynchronous responses to DirectIO get CCL data request calls
 *  and parses the results into class global properties for reading by the JOPS methods.
 */
/*package*/ class NCRCSGetCCLDataRequestTracker extends NCRSDIntegerRequestTracker
{
    /**
     * Status and element count are written only by parseResponse and read 0 until a response
     * arrives.
     */
    private int nStatus;
    private int nElements;
    private String sCCLData;

    public NCRCSGetCCLDataRequestTracker(int requestId)
    {
        super(requestId);
        // Starts as an empty string so getCCLDataString never returns null before a response is
        // parsed.
        sCCLData = new String();
    }
    
    public String getCCLDataString()
    {
        return sCCLData;
    }
    
    public int getNumberOfCCLElements()
    {
        return nElements;
    }
    
    public int getStatus()
    {
        return nStatus;
    }

    /* (non-Javadoc)
     * @see com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker#parseResponse(com.norsarel.retail.util.NCRByteBuffer, int[])
     */
    public void parseResponse(NCRByteBuffer message, int[] messageIndex)
    throws
        Exception
    {
        // The base class reads its part of the message first and moves the shared cursor past it.
        // The reads below must then follow the sender's order: status, element count, then the
        // data string.
        super.parseResponse(message, messageIndex);
        nStatus = message.getInteger(messageIndex);
        nElements = message.getInteger(messageIndex);
        // If this read throws, status and element count already hold the new response while the
        // string keeps its previous value.
        sCCLData = message.getString(messageIndex);
    }
   
}
