/*
 * Holds the printer's identification strings (class, serial, firmware part and version numbers,
 * vendor and product IDs, device description) and fills them lazily. Each public getter first
 * calls needsCached. If the device has become opened or enabled since the last fetch, the getter
 * runs cacheProperties, which sends a get-CCL-properties request through the POSPrinterService
 * given to setPrinterService. parseData reads the strings from an NCRByteBuffer in a fixed order.
 * The two flush methods clear the cache flags so the next getter call asks again.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

class PrinterCCLInfo {

    private String sClassNumber;
    private String sSerialNumber;
    private String sBootFWPartNumber;
    private String sBootFWVersionNumber;
    private String sFlashFWPartNumber;
    private String sFlashFWVersionNumber;
    private String sModelNumber;
    private String sProductID;
    private String sVendorID;
    private String sPhysicalDeviceDescription;
    
    /**
     * bOpenCached covers the opened state and bEnableCached the enabled state; needsCached
     * compares each one with the printer's current state.
     */
    private boolean bOpenCached = false;
    private boolean bEnableCached = false;
    
    /**
     * Must be set through setPrinterService before any getter runs, because needsCached calls
     * isOpened and isEnabled on it.
     */
    private POSPrinterService printer = null;
    
    public PrinterCCLInfo() {
        super();
    }
    
    //----------------------------------------------------------------------------------
    //  Getters
    //----------------------------------------------------------------------------------
    public String getSerialNumber() {
        // Every getter follows the same pattern: refresh only when a cache flag is stale, then
        // return the field, which stays null until parseData has run.
        if (needsCached()) {
            cacheProperties();
        }
        
        return sSerialNumber;
    }

    public String getClassNumber() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sClassNumber;
    }

    public String getBootFWPartNumber() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sBootFWPartNumber;
    }

    public String getBootFWVersionNumber() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sBootFWVersionNumber;
    }

    public String getFlashFWPartNumber() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sFlashFWPartNumber;
    }

    public String getFlashFWVersionNumber() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sFlashFWVersionNumber;
    }

    public String getPhysicalDeviceName() {
        if (needsCached()) {
            cacheProperties();
        }
        
        return sPhysicalDeviceDescription;
    }

    //----------------------------------------------------------------------------------
    //  Setters
    //----------------------------------------------------------------------------------
    void setPrinterService(POSPrinterService printer) {
        this.printer = printer;
    }
    
    //----------------------------------------------------------------------------------
    //  Utilities
    //----------------------------------------------------------------------------------
    public void flushEnableCachedValues() {
        bEnableCached = false;
    }
    
    public void flushOpenCachedValues() {
        bOpenCached = false;
    }
    
    /**
     * Reads nine strings in this exact order, each through getString with validBytes, so the order
     * must match the order the strings were written; the model number comes from the caller, not
     * from the buffer. Any Throwable makes it return false, and fields read before the failure
     * keep their new values.
     */
    public boolean parseData(NCRByteBuffer buffer, int[] validBytes, String modelNum){
        boolean bRet = true;
        try {
        
            sClassNumber = buffer.getString(validBytes);
            sSerialNumber = buffer.getString(validBytes);
            sBootFWPartNumber = buffer.getString(validBytes);
            sBootFWVersionNumber = buffer.getString(validBytes);
            sFlashFWPartNumber = buffer.getString(validBytes);
            sFlashFWVersionNumber = buffer.getString(validBytes);
            sVendorID = buffer.getString(validBytes);
            sProductID = buffer.getString(validBytes);
            sPhysicalDeviceDescription = buffer.getString(validBytes);
            sModelNumber = modelNum;
        } catch (Throwable e) {
            bRet = false;
        }
        
        return bRet;
    }    

    private synchronized void cacheProperties() {
        // needsCached is checked again inside the synchronized method, so two threads that both
        // saw a stale flag send only one request when the first send succeeds.
        if ((printer != null) && (needsCached())) {
            NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(printer.getNextModelMessageRequestID());
            NCRByteBuffer buffer = new NCRByteBuffer(6);            // Length = 6
            buffer.addShortInteger(INCRPOSPrinterModelLayerConst.MESSAGE_ID_GET_CCL_PROPERTIES);  // 2 bytes
            buffer.addInteger(tracker.getRequestID());              // 4 bytes (identifies request from the model layer's response)

            try {
                printer.sendMessageToModel(buffer,tracker);
                // The flags are set only after the send returns; if it throws, both stay false and
                // the next getter call retries. bEnableCached copies isEnabled, so a fetch made
                // while the device is only opened is repeated once it is enabled.
                bOpenCached = true;
                bEnableCached = printer.isEnabled();
            } catch (Throwable e) {
                // Nothing can be done about this fcn failing
            }
        }
    }
    
    /**
     * True when the device is opened with no fetch since opening, or enabled with no fetch since
     * enabling; for example, if it is opened and cached and then enabled, this returns true once.
     */
    private boolean needsCached() {
        return ((!bOpenCached && printer.isOpened()) || 
                (!bEnableCached && printer.isEnabled()));
    }
    
}
