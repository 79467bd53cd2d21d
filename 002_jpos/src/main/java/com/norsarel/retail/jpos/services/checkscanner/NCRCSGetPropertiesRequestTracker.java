/*
 * Holds the current scanner property values returned by a properties request, readable through
 * getters once parseResponse has filled them from the response message. Until then each getter
 * returns Java's default, 0 or false.
 */
package com.norsarel.retail.jpos.services.checkscanner;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * This class tracks asynchronous responses to DirectIO get properties request calls
 *  and parses the results into class global properties for reading by the JOPS methods.
 */
/*package*/ class NCRCSGetPropertiesRequestTracker extends NCRSDIntegerRequestTracker
{
    /**
     * Compare with the COLOR_* values, e.g. 2 means COLOR_GRAYSCALE; this is a single choice, not
     * a bitmask like the capabilities color field.
     */
    protected int nColor;
    protected boolean bConcurrentMICR;
    protected int nContrast;
    protected int nCropAreaCount;
    protected int nDocumentHeight;
    protected int nDocumentWidth;
    protected int nImageFormat;
    protected int nMapMode;
    protected int nQuality;

    /**
     * Only passes the request id up; all property fields stay at defaults until a response
     * arrives.
     */
    public NCRCSGetPropertiesRequestTracker(int requestId)
    {
        super(requestId);
    }
    
    public int getColor()
    {
        return nColor;
    }
    
    public boolean getConcurrentMICR()
    {
        return bConcurrentMICR;
    }
   
    public int getContrast()
    {
        return nContrast;
    }
    
    public int getCropAreaCount()
    {
        return nCropAreaCount;
    }
    
    public int getDocumentHeight()
    {
        return nDocumentHeight;
    }
    
    public int getDocumentWidth()
    {
        return nDocumentWidth;
    }
    
    public int getImageFormat()
    {
        return nImageFormat;
    }
    
    public int getMapMode()
    {
        return nMapMode;
    }
    
    public int getQuality()
    {
        return nQuality;
    }
    
    

    /* (non-Javadoc)
     * @see com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker#parseResponse(com.norsarel.retail.util.NCRByteBuffer, int[])
     */
    public void parseResponse(NCRByteBuffer message, int[] messageIndex)
    throws
        Exception
    {
        // Eight integers then one boolean, read in this exact wire order, which differs from the
        // field declaration order (map mode comes before height and width); reordering would
        // misassign every later value.
        nColor                  = message.getInteger(messageIndex);
        nContrast               = message.getInteger(messageIndex);
        nCropAreaCount          = message.getInteger(messageIndex);
        nMapMode                = message.getInteger(messageIndex);
        nDocumentHeight         = message.getInteger(messageIndex);
        nDocumentWidth          = message.getInteger(messageIndex);
        nImageFormat            = message.getInteger(messageIndex);
        nQuality                = message.getInteger(messageIndex);
        bConcurrentMICR         = message.getBoolean(messageIndex);
    }
   
}
