/*
 * Holds the device capabilities returned by a capabilities request and exposes them through
 * read-only getters. parseResponse fills every field from one response message in a fixed order.
 * The getters only return what the last parse stored, so they hold Java defaults (false, 0, null)
 * until a response has been parsed.
 */
package com.norsarel.retail.jpos.services.checkscanner;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * This class tracks asynchronous responses to the capabilities request call
 * and parses the results into its properties.
 */
/*package*/ class NCRCSGetCapabilitiesRequestTracker extends NCRSDIntegerRequestTracker
{
    protected boolean bCapAutoContrast;
    protected boolean bCapAutoGenerateFileID;
    protected boolean bCapAutoGenerateImageTagData;
    protected boolean bCapAutoSize;
    /**
     * Read as an integer, unlike the boolean flags around it; the CAP_COLOR_* constants are single
     * bits, so a value of 0x0009 would report both CAP_COLOR_BW and CAP_COLOR_256.
     */
    protected int nCapColor;
    protected boolean bCapConcurrentMICR;
    protected boolean bCapContrast;
    protected boolean bCapDefineCropArea;
    /**
     * Tested the same way against the CAP_FORMAT_* bits, e.g. 0x0006 holds CAP_FORMAT_TIFF and
     * CAP_FORMAT_BMP.
     */
    protected int nCapImageFormat;
    protected boolean bCapImageTagData;
    protected boolean bCapMICRDevice;
    protected boolean bCapStoreImageFiles;
    protected boolean bCapValidationDevice;
    protected int nMaxCropAreas;
    /**
     * Stays null until a response is parsed, since the constructor does not set it.
     */
    protected String sQualityList;

    public NCRCSGetCapabilitiesRequestTracker(int requestId)
    {
        super(requestId);
    }

    public boolean getCapAutoContrast()
    {
        return bCapAutoContrast;
    }
    
    public boolean getCapAutoGenerateFileID()
    {
        return bCapAutoGenerateFileID;
    }
    
    public boolean getCapAutoGenerateImageTagData()
    {
        return bCapAutoGenerateImageTagData;
    }
    
    public boolean getCapAutoSize()
    {
        return bCapAutoSize;
    }
    
    public int getCapColor()
    {
        return nCapColor;
    }

    public boolean getCapConcurrentMICR()
    {
        return bCapConcurrentMICR;
    }
   
    public boolean getCapContrast()
    {
        return bCapContrast;
    }
    
    public boolean getCapDefineCropArea()
    {
        return bCapDefineCropArea;
    }
    
    public int getCapImageFormat()
    {
        return nCapImageFormat;
    }
    
    public boolean getCapImageTagData()
    {
        return bCapImageTagData;
    }
    
    public boolean getCapMICRDevice()
    {
        return bCapMICRDevice;
    }
    
    public boolean getCapStoreImageFiles()
    {
        return bCapStoreImageFiles;
    }
    
    public boolean getCapValidationDevice()
    {
        return bCapValidationDevice;
    }
    
    public int getMaxCropAreas()
    {
        return nMaxCropAreas;
    }
    
    public String getQualityList()
    {
        return sQualityList;
    }
    

    /* (non-Javadoc)
     * @see com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker#parseResponse(com.norsarel.retail.util.NCRByteBuffer, int[])
     */
    public void parseResponse(NCRByteBuffer message, int[] messageIndex)
    throws
        Exception
    {
        // Reads in wire order, not declaration order: eleven booleans, then three integers, then
        // one string, each call moving on the position carried in messageIndex for the next.
        // Swapping any two lines would shift every later field onto the wrong value, so this order
        // must match the sender's layout exactly.
        bCapContrast                    = message.getBoolean(messageIndex);
        bCapDefineCropArea              = message.getBoolean(messageIndex);
        bCapImageTagData                = message.getBoolean(messageIndex);
        bCapStoreImageFiles             = message.getBoolean(messageIndex);
        bCapAutoContrast                = message.getBoolean(messageIndex);
        bCapAutoGenerateFileID          = message.getBoolean(messageIndex);
        bCapAutoGenerateImageTagData    = message.getBoolean(messageIndex);
        bCapAutoSize                    = message.getBoolean(messageIndex);
        bCapValidationDevice            = message.getBoolean(messageIndex);
        bCapMICRDevice                  = message.getBoolean(messageIndex);
        bCapConcurrentMICR              = message.getBoolean(messageIndex);
        nCapColor                       = message.getInteger(messageIndex);
        nCapImageFormat                 = message.getInteger(messageIndex);
        nMaxCropAreas                   = message.getInteger(messageIndex);
        // Read last, so on return messageIndex points just past the quality list string.
        sQualityList                    = message.getString(messageIndex);
    }
   
}
