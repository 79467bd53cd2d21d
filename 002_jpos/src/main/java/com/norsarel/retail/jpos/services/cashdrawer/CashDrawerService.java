/*
 * JavaPOS cash drawer service that passes requests to a model layer as small binary messages and
 * keeps a local drawer-open flag and a closed event in step with the replies. getDrawerOpened,
 * openDrawer and waitForDrawerClose each build a buffer holding a short message ID, an integer
 * request ID and any arguments. They send it through modelProxy.transmitMessage with a tracker and
 * pass the returned status to translateStatusAndThowException. Unsolicited messages from the model
 * arrive in processDeviceSpecificMessage; handleDrawerStateChanged then updates the flag and the
 * event and queues a status update event. initializeService registers the trace client that later
 * trace calls use, and terminateService ends it.
 */
package com.norsarel.retail.jpos.services.cashdrawer;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRClaimableService;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusBooleanRequestTracker;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService110;

//--------------------------------------------------------------------------
/**
 * JavaPOS compliant CashDrawer Control service.
 *  
 */
public class CashDrawerService
        extends
        ANCRClaimableService
        implements
        CashDrawerService110,
        INCRCashDrawerModelLayerConst

{
    /**
     * Returned by getDeviceCategory.
     */
    private static final String DEVICE_CATEGORY = "CashDrawer";

    protected String gsClassName = "CashDrawerService";

    /**
     * Assigned in initializeService; getDrawerOpened, handleDrawerStateChanged and
     * setDeviceEnabled trace through it.
     */
    protected NCRDataCapClient dcClient;

    /**
     * Stays null when the bundle cannot be loaded, because the constructor ignores
     * MissingResourceException; waitForDrawerClose and translateStatusAndThowException read their
     * messages from it.
     */
    private ResourceBundle cdResources;
    /**
     * Last known drawer state, written by model replies, state-change messages and
     * resetProperties.
     */
    private boolean bDrawerOpen;
    /**
     * Set while the drawer is known to be closed and reset while it is open; waitForDrawerClose
     * blocks on it.
     */
    private NCREvent evtDrawerClosed; 
    private Object oDataLock;

    //----------------------------------------------------------------------
    public CashDrawerService()
    {
        super();
        sDeviceServiceDescription = strResources.getString("CashDrawerDesc");
        // 1010000 encodes version 1.10.0 in the JavaPOS form major*1000000 + minor*1000 + build,
        // matching CashDrawerService110.
        nDeviceServiceVersion = 1010000;

        //Load in the resource bundle, if we fail, just continue
        try
        {
            cdResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.CashDrawerServiceResources",
                    Locale.getDefault());
        }
        catch(MissingResourceException mre)
        {
        }

        // Created before resetProperties(3), because that call sets this event.
        evtDrawerClosed = new NCREvent(); 
        oDataLock = new Object();
        
        // 3 is at least 1, so the service starts with bDrawerOpen false and the closed event set.
        resetProperties(3);
    }

    //---------------------------------------------------------------------

    public boolean getCapStatusMultiDrawerDetect() throws JposException
    {
        checkEntry(1);
        // Reads numeric property 101 from the model layer; any nonzero value counts as true.
        return (getNumericProperty(NUM_PROP_ID_SUPPORTS_PROPER_MULTI_DRAWER_STATE_REPORTING) != 0);
    }

    //---------------------------------------------------------------------

    public boolean getCapStatus() throws JposException
    {
        checkEntry(1);
        // Numeric property 100; any nonzero value means the drawer reports its state.
        return (getNumericProperty(NUM_PROP_ID_SUPPORTS_STATE_REPORTING) != 0);
    }

    //---------------------------------------------------------------------

    public boolean getDrawerOpened() throws JposException
    {
        final String strMeth = "getDrawerOpened";
        // Trace entry
        dcClient.trace(256, 1, gsClassName, strMeth,
                (short) 0, false);

        checkEntry(5);
        synchronized(lock)
        {
            // Without a model handler nothing is sent and the cached bDrawerOpen is returned.
            if(modelHandler != null)
            {
                //Ask the cashdrawer model for a status
                NCRSDStatusBooleanRequestTracker ncrsdOut = null;
                NCRByteBuffer ncrsdIn = null;
                int nReq = 0;

                ncrsdOut = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());

                // Six bytes: 2 for the short message ID and 4 for the integer request ID.
                ncrsdIn = new NCRByteBuffer(2+4);
                ncrsdIn.addShortInteger(MESSAGE_ID_GET_DRAWER_STATUS);
                ncrsdIn.addInteger(ncrsdOut.getRequestID());

                try
                {
                    modelProxy.transmitMessage(modelHandler, ncrsdIn, ncrsdOut,
                            false);
                    // The status is checked before the response is read, so a failing status
                    // throws and leaves bDrawerOpen unchanged.
                    translateStatusAndThowException(ncrsdOut.getStatus());
                    bDrawerOpen = ncrsdOut.getResponse();
                }
                catch(NCRSDException e)
                {
                    // Transport errors become JPOS_E_FAILURE, with the original exception kept as
                    // the cause.
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"),e);
                }
            }
        }
       
        // Trace exit
        dcClient.trace(512, 1, gsClassName, strMeth,
                (short) 0, false);
        // Returns the cached flag, refreshed above only when a model handler exists.
        return bDrawerOpen;
    }

    //---------------------------------------------------------------------

    public void openDrawer() throws JposException
    {
        checkEntry(7);
        synchronized(lock)
        {
            if(modelHandler != null)
            {
                NCRSDStatusBooleanRequestTracker ncrsdOut = null;
                NCRByteBuffer ncrsdIn = null;
                int nReq = 0;

                ncrsdOut = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());

                ncrsdIn = new NCRByteBuffer(2+4);
                ncrsdIn.addShortInteger(MESSAGE_ID_OPEN_DRAWER);
                ncrsdIn.addInteger(ncrsdOut.getRequestID());

                try
                {
                    modelProxy.transmitMessage(modelHandler, ncrsdIn, ncrsdOut,
                            false);
                    translateStatusAndThowException(ncrsdOut.getStatus());
                    
                    //Apply the results to the local class variables
                    bDrawerOpen = ncrsdOut.getResponse();
                    
                    // Reset the drawer NCREvent
                    if(bDrawerOpen)
                    {
                        // Resetting the event only when the reply says the drawer is open makes a
                        // later waitForDrawerClose block until a closed state-change message sets
                        // the event again.
                        evtDrawerClosed.resetEvent(); 
                    }
                }
                catch(NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"),e);
                }
            }
        }
    }

    //---------------------------------------------------------------------

    public void waitForDrawerClose(int timeout, int beepfrequency,
            int beeptime, int nextBeeptime) throws JposException
    {
        // The lock is held for the whole wait, tone loop included, so other calls that synchronize
        // on lock wait too; handleDrawerStateChanged does not take the lock, so the event can
        // still be set meanwhile.
        synchronized(lock)
        {
            checkEntry(7);
            if(modelHandler != null)
            {
                //Validate the values passing in
                if((timeout < 0 && timeout != JposConst.JPOS_FOREVER)
                        || (nextBeeptime < 0 && nextBeeptime != JposConst.JPOS_FOREVER))
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, cdResources.getString("IllegalTimeout"));
                
                // Without a tone, wait for the drawer to close indefinitely
                if((beepfrequency == 0) || (beeptime == 0))
                {
                    // For example, beepfrequency 0 turns any timeout into JPOS_FOREVER, so the
                    // first waitEvent returns only once the drawer closes and no tone is ever
                    // sent.
                    timeout = JposConst.JPOS_FOREVER; 
                }
                else if(nextBeeptime == 0){ 
                	// Raised to 1 so the waitEvent in the loop below is never given 0 while tones
                	// are being played.
                	nextBeeptime = 1; 
                }

                // Before we enter the event pattern, check to see if the drawer
                // is already closed
                if(!evtDrawerClosed.waitEvent(timeout))
                {
                    NCRSDIntegerRequestTracker ncrsdOut = null;
                    NCRByteBuffer ncrsdIn = null;
                    int nReq = 0;

                    // 14 bytes: message ID, request ID, frequency and duration; the frequency and
                    // duration stay the same on every round.
                    ncrsdIn = new NCRByteBuffer(2+4+4+4);
                    ncrsdIn.addShortInteger(MESSAGE_ID_PLAY_TONE);
                    // Placeholder request ID at byte offset 2; each round overwrites it below,
                    // because every transmission needs a fresh request ID.
                    ncrsdIn.addInteger(0);
                    ncrsdIn.addInteger(beepfrequency);
                    ncrsdIn.addInteger(beeptime);
                    
                    do
                    {
                        // Fill out the request/response for the tone we want played
                        ncrsdOut = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                        ncrsdIn.setInteger(2,ncrsdOut.getRequestID());

                        try
                        {
                            modelProxy.transmitMessage(modelHandler, ncrsdIn, ncrsdOut, false);
                            // With this tracker the integer response itself is the status code
                            // passed for translation.
                            translateStatusAndThowException(ncrsdOut.getResponse());
                        }
                        catch(NCRSDException e)
                        {
                            throw new JposException(JposConst.JPOS_E_FAILURE, 
                            							strResources.getString("CommunicationsFailure"),
                                                    e);
                        }
                        
                    }while (!(evtDrawerClosed.waitEvent(nextBeeptime)));
                } 
              
            }
        }

    }

    //---------------------------------------------------------------------

    public String getDeviceCategory()
    {
        return DEVICE_CATEGORY;
    }

    //---------------------------------------------------------------------

    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        return PROTOCOL_MAJOR_VERSION;
    }

    //---------------------------------------------------------------------

    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return PROTOCOL_MINOR_VERSION;
    }

    //---------------------------------------------------------------------

    protected String getModelLayerInterface()
    {
        return MODEL_LAYER_INTERFACE_NAME;
    }

    //---------------------------------------------------------------------

    protected void processDeviceSpecificMessage(short nMessageID,
            NCRByteBuffer ncrsdIn, int[] nOffset, ANCRSDBaseConnectionHandler
            h)
    {
        // Only drawer state changes are handled here; other message IDs are ignored.
        switch(nMessageID)
        {
            case MESSAGE_ID_DRAWER_STATE_CHANGED:
                handleDrawerStateChanged(ncrsdIn, nOffset);
                break;
        }
    }

    //---------------------------------------------------------------------

    protected void resetProperties(int nFrom)
    {
        super.resetProperties(nFrom);

        // Any level of 1 or more clears the open flag and sets the closed event, so a waiter is
        // not left blocked on an old open state.
        if(nFrom >= 1)
        {
            bDrawerOpen = false;
            evtDrawerClosed.setEvent();
        }
    }

    //---------------------------------------------------------------------

    protected void translateStatusAndThowException(int nCode, Exception o)
            throws JposException
    {
        // Codes below 200 go to the superclass. Codes from 200 up are mapped here, and unknown
        // ones fall to GeneralFailure; for example, 203 throws JPOS_E_OFFLINE with the
        // DeviceOffline message.
        if(nCode < STATUS_COMMUNICATION_FAILURE)
        {
            super.translateStatusAndThowException(nCode, o);
        }
        else
        {
            int nException = 0;
            String sString = null;

            switch(nCode)
            {
                case STATUS_COMMUNICATION_FAILURE:
                    nException = JposConst.JPOS_E_FAILURE;
                    sString = cdResources.getString("CommunicationFailure");
                    break;
                case STATUS_BAD_CONFIGURATION:
                    nException = JposConst.JPOS_E_NOSERVICE;
                    sString = cdResources.getString("BadConfiguration");
                    break;
                case STATUS_FAILED_THREAD_CREATION:
                    nException = JposConst.JPOS_E_FAILURE;
                    sString = cdResources.getString("ThreadCreationFailure");
                    break;
                case STATUS_DEVICE_OFFLINE:
                    nException = JposConst.JPOS_E_OFFLINE;
                    sString = cdResources.getString("DeviceOffline");
                    break;
                case STATUS_DEVICE_IN_ERROR_STATE:
                    nException = JposConst.JPOS_E_FAILURE;
                    sString = cdResources.getString("DeviceInErrorState");
                    break;
                case STATUS_DRAWER_OPEN_FAILED:
                    nException = JposConst.JPOS_E_FAILURE;
                    sString = cdResources.getString("OpenDrawerFailed");
                    break;
                    
                default:
                    nException = JposConst.JPOS_E_FAILURE;
                    sString = cdResources.getString("GeneralFailure");
            }
            
            // Reached for every code of 200 or more, so this branch always throws.
            throw new JposException(nException,sString,o);
        }
    }

    //----------------------------------------------------------------------

    private void handleDrawerStateChanged(NCRByteBuffer ncrsdIn, int[] nOffset)
    {
        //Tracing at the beginning
        final String strMeth = "handleDrawerStateChanged";
        dcClient.trace(256, 1, gsClassName, strMeth,
                (short) 0, false);
        
        try
        {
            // The message body is one boolean at the current offset.
            bDrawerOpen = ncrsdIn.getBoolean(nOffset);
            // Open resets the event and closed sets it, which wakes waitForDrawerClose; either way
            // one status update event is queued.
            if(bDrawerOpen)
            {
                 evtDrawerClosed.resetEvent();
                 eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(
                                                CashDrawerConst.CASH_SUE_DRAWEROPEN));
            }
            else
            {
                evtDrawerClosed.setEvent();
                eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(
                                                CashDrawerConst.CASH_SUE_DRAWERCLOSED));
            }
        }
        catch(Exception e)
        {
        }

        //Tracing at the end
        dcClient.trace(512, 1, gsClassName, strMeth,
                (short) 0, false,"DrawerState = "+ bDrawerOpen);
    }

    public void setDeviceEnabled(boolean bEnable) throws JposException
    {
        final String strMeth = "setDeviceEnabled";
        dcClient.trace(256, 1, gsClassName, strMeth,
                (short) 0, false,
                "DeviceEnabled = " + bEnable);
        synchronized(lock)
        {
            // The base class handles enabling first; after an enable the drawer is queried so its
            // current state is reported as a first status update.
            super.setDeviceEnabled(bEnable);
            if(bEnable)
            {
                try
                {
                    //Check drawer status here
                    getDrawerOpened();

                    if(bDrawerOpen)
                    {
                        evtDrawerClosed.resetEvent();
                        eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(
                                                      CashDrawerConst.CASH_SUE_DRAWEROPEN));
                    }
                    else
                    {
                        evtDrawerClosed.setEvent();
                        eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(
                                CashDrawerConst.CASH_SUE_DRAWERCLOSED));
                    }
                }
                catch(Exception je)
                {
                    //Nothing to do here
                }
            }
        }
         //Tracing at the end
        dcClient.trace(512, 1, gsClassName, strMeth,
                (short) 0, false);
    }



    //---------------------------------------------------------------------

    protected void initializeService() throws JposException
    {
        // Initialize the Client trace
        dcClient = NCRDataCapMaster.getMaster().register(
                "NCR JavaPOS CashDrawer API", // description
                null, // config file name
                sDeviceServiceDescription, // resource name
                (byte) 3, // major version
                (byte) 4, // step version
                (byte) 0, // version
                (byte) 0, // build
                null // display
        );

        final String strMeth = "initializeService";
        dcClient.trace(256, 1, gsClassName, strMeth,
                (short) 0, false);

        Object oConfig = null;
    }

    //---------------------------------------------------------------------

    protected void terminateService()
    {
        // Ends the trace client registered in initializeService.
        dcClient.terminate();
    }

}
