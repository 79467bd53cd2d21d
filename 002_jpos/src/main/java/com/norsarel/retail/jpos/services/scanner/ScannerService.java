package com.norsarel.retail.jpos.services.scanner;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ScannerService113;

/**
 * JavaPOS Scanner device service.
 */
public class ScannerService extends ANCRExclusiveService implements ScannerService113 {
    private static final String DEVICE_CATEGORY = "Scanner";
    // The error locus "all" is in no JavaPOS release (EL_OUTPUT 1, EL_INPUT 2, EL_INPUT_DATA 3) and
    // must be none of them: JavaPOSEventManager puts an EL_INPUT_DATA error ahead of the queued data
    // (or drops it), while this one follows them to clear the input, queued last and held, as an
    // input error is, until data events are enabled.
    private static final int JPOS_EL_ALL = 4;
    // Device Class specific variables
    protected java.lang.String gsClassName = "ScannerService";

    private static final String[] gsDeviceClassStatistics =
            {
                    "HoursPoweredCount",
                    "CommunicationErrorCount",
                    "GoodScanCount"
            };
    
    protected ResourceBundle scannerResources;

    // PROPERTIES
    private ScannerTagEvent currentTagEvent;
    private boolean bAutoDisable;
    protected boolean bPowerOff;

    // variables for handling responses
    protected byte[] byteResponse;
    protected int[] nIntegerResponse;
    /**
     * oLock guards nMsgID and the handoff of a reply to the requesting thread. The superclass lock
     * serializes whole requests, since every request method holds it.
     */
    protected Object oLock;
    /**
     * Type of the most recent 124 or 125 reply, or 0 until the first one arrives.
     */
    protected int nMsgID;

    // Error Event Thread Lock
    protected Object oEELock;

    protected NCRDataCapClient dcClient;

    // SCANNER bar code data types
    protected static final int SCAN_SDT_123 = 123;
    protected static final int SCAN_SDT_124 = 124;
    protected static final int SCAN_SDT_125 = 125;
    protected static final int SCAN_SDT_126 = 126;
    protected static final int SCAN_SDT_127 = 127;
    protected static final int SCAN_SDT_128 = 128;
    protected static final int SCAN_SDT_129 = 129;
    protected static final int SCAN_SDT_130 = 130;
    protected static final int SCAN_SDT_133 = 133;
    protected static final int SCAN_SDT_134 = 134;
    protected static final int SCAN_SDT_135 = 135;
    protected static final int SCAN_SDT_136 = 136;
    protected static final int SCAN_SDT_137 = 137;
    protected static final int SCAN_SDT_138 = 138;
    protected static final int SCAN_SDT_139 = 139;
    protected static final int SCAN_SDT_140 = 140;
    protected static final int SCAN_SDT_141 = 141;
    protected static final int SCAN_SDT_142 = 142;
    protected static final int SCAN_SDT_143 = 143;
    protected static final int SCAN_SDT_144 = 144;
    protected static final int SCAN_SDT_145 = 145;
    protected static final int SCAN_SDT_146 = 146;
    protected static final int SCAN_SDT_147 = 147;
    protected static final int SCAN_SDT_148 = 148;
    protected static final int SCAN_SDT_149 = 149;
    protected static final int SCAN_SDT_150 = 150;

    // SCANNER RFID data types
    protected static final int SCAN_SDT_RFID_UNKNOWN = 601;
    protected static final int SCAN_SDT_RFID_OTHER = 602;
    protected static final int SCAN_SDT_RFID = 603;

    // Symbology Translation Table, indexed by (model symbology - 100)
    protected static final int[] anSymbologyTranslationTable = new int[]
            {
                    0, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
                    111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131,
                    132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152,
                    153
            };
    // 2D Symbology Translation Table, indexed by (model symbology - 200)
    protected static final int[] an2DSymbologyTranslationTable = new int[]
            {
                    0,
                    201,
                    202
            };
   
    // RFID Symbology Translation Table, indexed by (model symbology - 601)
    protected static final int[] anRFIDSymbology = new int[]
            {
                    601,
                    602,
                    603,
                    601
            };

    public ScannerService()
    {
        // strResources is inherited and read here, so the superclass constructor must already have
        // set it.
        sDeviceServiceDescription = strResources.getString("ScannerDesc");
        // Encoded as major * 1000000 + minor * 1000 + build: 1 * 1000000 + 13 * 1000 + 0 =
        // 1013000.
        nDeviceServiceVersion     = 1013000;    // 1.13.0

        try
        {
            // When the bundle is missing, the exception is ignored and scannerResources stays
            // null.
            scannerResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.ScannerServiceResources", Locale.getDefault());
        }
        catch(MissingResourceException e)
        {
        }

        byteResponse  = null;
        nIntegerResponse = null;

        oLock         = new Object();
        nMsgID        = 0;

        // Error Event Thread Lock
        oEELock       = new Object();
    }

    // PUBLIC METHODS

    public boolean getAutoDisable() throws JposException // boolean
    {
        checkEntry(1);
        // Returns the value cached by setAutoDisable; the event manager is not queried.
        return (bAutoDisable);
    }

    public void setAutoDisable(boolean bAutoDisable) throws JposException // boolean
    {
        checkEntry(1);
        dcClient.trace(256, 1, gsClassName, "setAutoDisable", (short)0, false, "value = " + (bAutoDisable ? "True" : "False"));
        this.bAutoDisable = bAutoDisable;
        // Both the cached field and the event manager are updated, so the getter matches event
        // delivery.
        eventManager.setServiceAutoDisable(bAutoDisable);
    }

    public boolean getDataEventEnabled() throws JposException // boolean
    {
        checkEntry(1);
        return (eventManager.areDataEventsEnabled());
    }

    public void setDataEventEnabled(boolean bValue) throws JposException // boolean
    {
        checkEntry(1);
        dcClient.trace(256, 1, gsClassName, "setDataEventEnabled", (short)0, false, "value = " + (bValue ? "True" : "False"));
        eventManager.setDataEventsEnabled(bValue);
    }

    public boolean getDecodeData() throws JposException // boolean
    {
        checkEntry(1);
        int nValue;
        // DecodeData lives in the model layer as numeric property 100; any nonzero value reads as
        // true.
        nValue = getNumericProperty((short)100);
        return((nValue!=0) ? true : false);
    }

    public void setDecodeData(boolean bNew) throws JposException // boolean
    {
        checkEntry(1);
        dcClient.trace(256, 1, gsClassName, "setDecodeData", (short)0, false, "value = " + (bNew ? "True" : "False"));
        int nValue;
        nValue= bNew ? 1 : 0;
        // Stored as 1 for true and 0 for false.
        setNumericProperty((short)100, nValue);
    }

    public int getDataCount() throws JposException // int get-only
    {
        checkEntry(1);
        return(eventManager.getNumberOfQueuedDataEvents());
    }

    public byte[] getScanDataLabel() throws JposException // binary array get-only
    {
        checkEntry(1);
        byte abData[]=null;
        // With no current tag, an empty array is returned and traced.
        if(currentTagEvent!=null)
        {
            abData= currentTagEvent.getScanDataLabel();
        }
        else
        {
            abData = new byte[0];
        }
        dcClient.trace(512, 1, gsClassName, "getScanDataLabel", (short)0, false, "value = " + new String(abData));
        return (abData);
    }

    public int getScanDataType() throws JposException // int get-only
    {
        checkEntry(1);
        // 0 when there is no current tag.
        int nSymbologyType=0;
        if(currentTagEvent!=null)
        {
            nSymbologyType= currentTagEvent.getScanDataType();
        }
        dcClient.trace(512, 1, gsClassName, "getScanDataType", (short)0, false, "value = " + nSymbologyType);
        return(nSymbologyType);
    }

    public byte[] getScanData() throws JposException // binary array get-only
    {
        checkEntry(1);
        byte abData[]=null;
        if(currentTagEvent!=null)
        {
            abData= currentTagEvent.getScanData();
        }
        else
        {
            abData = new byte[0];
        }
        dcClient.trace(512, 1, gsClassName, "getScanData", (short)0, false, "value = " + new String(abData));
        return(abData);
    }

    public void clearInput() throws JposException
    {
        checkEntry(3);
        dcClient.trace(1, 1, gsClassName, "clearInput", (short)0, false, "");

        // remove all queued data events and reset the state to idle.
        eventManager.removeDataEvents();

        nState = JposConst.JPOS_S_IDLE;
        return;
    }

    public void clearInputProperties() throws JposException
    {
        checkEntry(3);
        dcClient.trace(1, 1, gsClassName, "clearInputPrperties", (short)0, false, "");

        synchronized (lock)
        {
            currentTagEvent = null;
        }
    }
    
    public void fireDataEvent(JavaPOSDataEvent event)
    {
        // Set before the base class delivers the event, so a listener reading ScanData,
        // ScanDataLabel or ScanDataType in its handler sees this tag. The cast requires every data
        // event to carry a ScannerTagEvent.
        currentTagEvent = (ScannerTagEvent)event.getAssociatedData();
        super.fireDataEvent(event);

        dcClient.trace(256, 1, gsClassName, "fireDataEvent", (short)0, false, "status = " + currentTagEvent.getTagStatus() + "scanData = " + new String(currentTagEvent.getScanData()));
    }

    public void fireErrorEvent(JavaPOSErrorEvent event)
    {
        // Replaces the current tag with whatever this error event carries, before the base class
        // delivers it.
        currentTagEvent = (ScannerTagEvent)event.getAssociatedData();
        dcClient.trace(1, 1, gsClassName, "fireErrorEvent", (short) 0, false, "status = " + event.getErrorCode());

        synchronized (oEELock)
        {
            super.fireErrorEvent(event);

            // unless the input is continued, drop the queued data events
            if ((event.getErrorLocus() != JposConst.JPOS_EL_INPUT) ||
                    (event.getErrorResponse() != JposConst.JPOS_ER_CONTINUEINPUT))
            {
                // Only an error with locus INPUT and response CONTINUEINPUT keeps queued data. The
                // ALL/CLEAR follow-up that handleEvent queues therefore always clears them and
                // puts the state back to IDLE.
                eventManager.removeDataEvents();
                nState = JposConst.JPOS_S_IDLE;
            }
        }
        return;
    }

    public String getDeviceCategory()
    {
        return(DEVICE_CATEGORY);
    }

    /**
     * Returns a string[] array with device specific statistics names.
     */
    protected String[] getDeviceClassStatistics()
    {
        return gsDeviceClassStatistics;
    }

    /**
     * Returns this devices major interface version.
     */
    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        return (byte)1;
    }

    /**
     * Returns this devices minor interface version.
     */
    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return (byte)0;
    }

    /**
     * Returns the name of the Model Layer interface that this
     * device service uses to access the Model Layer classes.
     */
    protected String getModelLayerInterface()
    {
        return "ANCRScannerModel";
    }

    /**
     * Turns a model-layer tag or error into queued JavaPOS events. It holds oEELock, the same lock
     * fireErrorEvent takes, so the ERROR-to-IDLE change here cannot interleave with the removal of
     * queued data events there. Objects of any other type are ignored.
     */
    protected void handleEvent(Object obj)
    {
        synchronized ( oEELock )
        {
            if (obj instanceof ScannerTagEvent)
            {
                ScannerTagEvent tag = (ScannerTagEvent)obj;
                // status[0] is the JavaPOS error code, JPOS_SUCCESS when the tag status is 0, and
                // status[1] is the extended code. For example, tag status 205 gives {111, 0}.
                int status[] = getTagStatus(tag);
                if (status[0] == JposConst.JPOS_SUCCESS)
                {
                    // Translate to JPOS SCAN_SDT.
                    tag.setScanDataType(getTagType(tag));

                    JavaPOSDataEvent event = new JavaPOSDataEvent(status[0], tag);
                    eventManager.enqueueEvent(event, true);
                }
                else // It is a failure
                {
                    // mark the service in error while the failure events are queued
                    nState = JposConst.JPOS_S_ERROR;

                    // With no data events queued, the failure is reported as an input error the
                    // application may continue past.
                    int nErrorLocus    = JposConst.JPOS_EL_INPUT;
                    int nErrorResponse = JposConst.JPOS_ER_CONTINUEINPUT;

                    // if data events are enqueued, the error applies to all of them
                    if (eventManager.getNumberOfQueuedDataEvents() > 0)
                    {
                        nErrorLocus    = JPOS_EL_ALL;
                        nErrorResponse = JposConst.JPOS_ER_CLEAR;
                    }

                    // enqueue the new failure error event
                    JavaPOSErrorEvent event = new JavaPOSErrorEvent(status[0], status[1], nErrorLocus, nErrorResponse);
                    eventManager.enqueueErrorEvent(event);

                    // True only when no data events were queued as the error was built. The queue
                    // then receives three events in order: the input error, a data event carrying
                    // the failed tag, and an ALL/CLEAR error. When data was already queued, only
                    // the single ALL/CLEAR error is added.
                    if (event.getErrorResponse() == JposConst.JPOS_ER_CONTINUEINPUT)
                    {
                        // queue a data event carrying the failed tag
                        JavaPOSDataEvent data_event = new JavaPOSDataEvent(JposConst.JPOS_SUCCESS, tag);
                        // The data event is queued with JPOS_SUCCESS although the tag failed, and
                        // getTagType was not applied on this path.
                        eventManager.enqueueEvent(data_event);

                        //queue follow-up error event to clear the input
                        JavaPOSErrorEvent secondary_event = new JavaPOSErrorEvent(status[0], status[1], JPOS_EL_ALL, JposConst.JPOS_ER_CLEAR);
                        eventManager.enqueueErrorEvent(secondary_event);
                    }

                    // restore the state back to idle in order to accept future events
                    nState = JposConst.JPOS_S_IDLE;
                }
            }
            else if (obj instanceof ScannerErrorEvent)
            {
                ScannerErrorEvent error = (ScannerErrorEvent)obj;
                // ERROR is set before the queue is inspected and returned to IDLE at the end of
                // the same oEELock block.
                nState = JposConst.JPOS_S_ERROR;
                int status[] = getError(error);

                int nErrorLocus    = JposConst.JPOS_EL_INPUT;
                int nErrorResponse = JposConst.JPOS_ER_CONTINUEINPUT;

                // if data events are enqueued, the error applies to all of them
                if (eventManager.getNumberOfQueuedDataEvents() > 0)
                {
                    nErrorLocus    = JPOS_EL_ALL;
                    nErrorResponse = JposConst.JPOS_ER_CLEAR;
                }

                // enqueue the new failure error event
                JavaPOSErrorEvent event = new JavaPOSErrorEvent(status[0], status[1], nErrorLocus, nErrorResponse);
                eventManager.enqueueErrorEvent(event);

                // Unlike the tag path, no data event goes between the two error events, because a
                // device error carries no scan data.
                if (event.getErrorResponse() == JposConst.JPOS_ER_CONTINUEINPUT)
                {
                    //queue follow-up error event to clear the input
                    JavaPOSErrorEvent secondary_event = new JavaPOSErrorEvent(status[0], status[1], JPOS_EL_ALL, JposConst.JPOS_ER_CLEAR);
                    eventManager.enqueueErrorEvent(secondary_event);
                }

                // restore the state back to idle in order to accept future events
                nState = JposConst.JPOS_S_IDLE;
            }
        }
        return;
    }

    protected synchronized void resetProperties(int nJposClass)
    {
        super.resetProperties(nJposClass);

        // Only reset classes 3 and above clear the current tag and AutoDisable; lower classes
        // leave both as they were.
        if (nJposClass >= 3)
        {
            currentTagEvent   = null;
            bAutoDisable = false;
        }
    } /* resetProperties */

    /**
     * Turns a model-layer status into a JposException. 0 returns normally. Every other value
     * throws, either from the base class or from the throw at the end, so a call with a nonzero
     * code never returns.
     */
    protected void translateStatusAndThowException(int nRC) throws JposException
    {
        int nEC  = nRC;
        int nSCX = 0; // Status Code Extension

        String  pMessage;

        pMessage = "";

        if (nRC == 0)
        {
            // no errors.
            return;
        }

        switch (nRC)
        {
            // The following are scanner hardware errors 200 through 211
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
                // Every code in 200..211 maps to error code 111 with a fixed message and extended
                // code 0. For example, 205 throws JposException(111, 0, "Failure Bad Suffix, laser
                // or motor.").
                nEC = 111;
                pMessage = "Failure Bad Suffix, laser or motor.";
                break;
            default:
                // Printed on standard output for every nonzero status outside 200..211, separate
                // from dcClient tracing.
                System.out.println("call base translateStatusAndThowException nRC=  " +String.valueOf(nRC));
                // Let base handle the rest if any of them.
                super.translateStatusAndThowException(nRC);
                break;
        }

        // Reached for 200..211 and for any nonzero code the base class did not throw for. In the
        // second case nEC equals nRC and the message is empty.
        throw new JposException(nEC, nSCX, pMessage);
    }


    /**
     * Vendor commands; data and pObject must suit the command. 501 and 506 select a subcommand
     * with data[0]. 504, 514, 515 and 516 send data[0] to the model. 503, 504, 505, 512, 513 and
     * 516 copy reply bytes into a byte[] pObject, and 507 and 511 send the bytes of pObject.
     * data[0] is read unchecked, so those commands need a non-null array of length 1 or more.
     */
    public void directIO(int command,int[] data,Object pObject) throws JposException
    {
        checkEntry(1);
        // Left at JPOS_E_ILLEGAL for unknown commands and subcommands, so the final translation
        // throws for them.
        int nRC = JposConst.JPOS_E_ILLEGAL;
        dcClient.trace(1, 1, gsClassName, "directIO", (short)0, false, "command = " + command);

        switch (command)
        {
            case 501:
                switch ((data)[0]) {
                    case 1001:
                        nRC = this.sendModelToneBeep();
                        break;
                    case 1002:
                        nRC = this.sendModelEnableTone();
                        break;
                    case 1003:
                        nRC = this.sendModelDisableTone();
                        break;
                    default:
                        break;
                }
                break;
            case 502:
                nRC = this.scannerReset();
                break;
            case 503:
                nRC = this.getModelStatus(pObject);
                break;
            case 504:
                nRC = this.getModelROMData(data[0],pObject);
                break;
            case 505:
                nRC = this.getModelROMVersion(pObject);
                break;
            case 506:
                // For the 506 counter reads, data[0] goes in as the subcommand and comes back
                // holding the counter value.
                switch ((data)[0]) {
                    case 1101:
                        nRC = this.getModelPacesetterGood(data);
                        break;
                    case 1102:
                        nRC = this.getModelPacesetterNoReads(data);
                        break;
                    case 1103:
                        nRC = this.getModelPacesetterOverPrint(data);
                        break;
                    case 1104:
                        nRC = this.getModelPacesetterUnderPrint(data);
                        break;
                    case 1105:
                        nRC = this.getModelPacesetterMisMargin(data);
                        break;
                    case 1106:
                        nRC = this.setModelPacesetterReset();
                        break;
                    case 1107:
                        nRC = this.setModelPacesetterEnableMode3();
                        break;
                    case 1108:
                        nRC = this.setModelPacesetterDisableMode3();
                        break;
                    default:
                        break;
                }
                break;
            case 507:
                nRC = this.sendModelRAWOutput(pObject);
                break;
            case 508:
                nRC = this.sendModelNotOnFile();
                break;
            case 509:
                nRC = this.sendModelSuspend();
                break;
            case 510:
                nRC = this.sendModelScannerStart();
                break;
            case 511:
                nRC = this.sendModelProgram(pObject);
                break;
            case 512:
                nRC = this.getModelDeviceInfo(pObject);
                break;
            case 513:
                nRC = this.getModelConfigInfo(pObject);
                break;
            case 514:
                nRC = this.sendCustomerScannerEnable(data[0]);
                break;
            case 515:
                nRC = this.sendCustomerScannerDisable(data[0]);
                break;
            case 516:
                nRC = this.getCustomerScannerStatus(data[0],pObject);
                break;
            default:
                break;
        }

        // Helpers that return an error code instead of throwing are turned into an exception here,
        // e.g. scannerReset or a wrong pObject type. Only a success code returns normally.
        translateStatusAndThowException(nRC);
        return;
    }

    /**
     * Sends message 100 through the two-tracker protocol of sendQueuedMessageToModel and waits for
     * the final completion. A failure is returned as an error code rather than thrown, and
     * directIO throws it. Without a model layer, JPOS_E_FAILURE is returned without contacting the
     * model.
     */
    protected int scannerReset() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // since there is currently not Model Layer attached
                // to this object, just return.
                return nRC;
            }

            NCRSDIntegerRequestTracker nInitialTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            // 10 bytes match a short message type plus two int request IDs (2 + 4 + 4).
            NCRByteBuffer message = new NCRByteBuffer(10);
            int nMessageID = 100;

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nMainTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

            // Serialize the message ID and both request IDs so the response messages carry them.
            message.addShortInteger((short)nMessageID);
            // The initial request ID is written first and the main ID second. The model answers
            // the first with an immediate status and completes the second later.
            message.addInteger(nInitialTracker.getRequestID());
            message.addInteger(nMainTracker.getRequestID());

            try
            {
                // false makes this call block in waitForAsyncRequest until the main tracker
                // completes.
                this.sendQueuedMessageToModel(message, nInitialTracker, nMainTracker, false);

                nRC = JposConst.JPOS_SUCCESS;
            }
            catch (JposException jpe)
            {
                nRC = jpe.getErrorCode();
            }
        } /* synchronized lock */

        return nRC;
    }

    /**
     * Sends message 101 and copies the byte payload of a 124 reply into pObject. pObject must be a
     * byte[] at least as long as the reply, or System.arraycopy throws IndexOutOfBoundsException
     * rather than a JposException. The copy starts at index 0, and bytes past the reply length
     * keep their old values.
     */
    protected int getModelStatus(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            // Throws JPOS_E_FAILURE when no model layer is attached.
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            // 6 bytes cover the short message type and the int request ID (2 + 4).
            NCRByteBuffer messagenGetStatus = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nGetStatusTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenGetStatus.addShortInteger((short)101);
            messagenGetStatus.addInteger(nGetStatusTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetStatus, nGetStatusTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                // nMsgID holds whichever of 124 or 125 processDeviceSpecificMessage recorded last,
                // and 0 before any reply. It is written under oLock before the tracker event is
                // set. Any value other than 124 skips the copy, and only the tracker status is
                // checked.
                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                // byteResponse stays null when the reply carried a count of 0 or
                                // less, so an empty reply is reported as JPOS_E_FAILURE. The
                                // byte[] check runs first, so a wrong pObject type is reported as
                                // JPOS_E_ILLEGAL instead.
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                // The tracker status decides the outcome; a nonzero status throws below even after
                // bytes were copied.
                nRC = nGetStatusTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Same exchange as getModelStatus with message 102, plus nROMData appended after the request
     * ID.
     */
    protected int getModelROMData(int nROMData, Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenGetData = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nGetDataTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenGetData.addShortInteger((short)102);
            messagenGetData.addInteger(nGetDataTracker.getRequestID());

            messagenGetData.addInteger(nROMData);

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetData, nGetDataTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nGetDataTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 103; the byte reply is copied into pObject as in getModelStatus.
     */
    protected int getModelROMVersion(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenGetVersion= new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nGetVersionTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenGetVersion.addShortInteger((short)103);
            messagenGetVersion.addInteger(nGetVersionTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetVersion, nGetVersionTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nGetVersionTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 105 with no payload; only the tracker status is checked.
     */
    protected int sendModelNotOnFile() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenNotOnFile = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nNotOnFileTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenNotOnFile.addShortInteger((short)105);
            messagenNotOnFile.addInteger(nNotOnFileTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenNotOnFile, nNotOnFileTracker, false);

                nRC = nNotOnFileTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                 throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 104 sends pObject's bytes as a string. A 124 reply then overwrites the same array
     * from index 0, so it must also be large enough for the reply.
     */
    protected int sendModelRAWOutput(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        String  strpOutData = null;

        if( pObject instanceof byte[] )
        {
            byte  pabData[] = (byte[])pObject;
            // Decoded with the platform default charset, so bytes not valid in it may not reach
            // the model unchanged.
            strpOutData = new String(pabData);
        }
        else
        {
            // Returned, not thrown; directIO turns it into an exception.
            return  JposConst.JPOS_E_ILLEGAL;
        }

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenRAWOutput = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nRAWOutputTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenRAWOutput.addShortInteger((short)104);
            messagenRAWOutput.addInteger(nRAWOutputTracker.getRequestID());

            messagenRAWOutput.addString( strpOutData );

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenRAWOutput, nRAWOutputTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );

                            // if it is an error, report it synchronously by throwing an exception
                            if (nRAWOutputTracker.getResponse() != JposConst.JPOS_SUCCESS)
                            {
                                translateStatusAndThowException(nRAWOutputTracker.getResponse());
                            }
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nRAWOutputTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 106, status only; reached through directIO 509.
     */
    protected int sendModelSuspend() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenSuspend = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nSuspendTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenSuspend.addShortInteger((short)106);
            messagenSuspend.addInteger(nSuspendTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenSuspend, nSuspendTracker, false);

                nRC = nSuspendTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 111, status only; reached through directIO 501 with data[0] 1001.
     */
    protected int sendModelToneBeep() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenToneBeep = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nToneBeepTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenToneBeep.addShortInteger((short)111);
            messagenToneBeep.addInteger(nToneBeepTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenToneBeep, nToneBeepTracker, false);

                nRC = nToneBeepTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 112, status only; reached through directIO 501 with data[0] 1002.
     */
    protected int sendModelEnableTone() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenEnableTone = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nEnableToneTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenEnableTone.addShortInteger((short)112);
            messagenEnableTone.addInteger(nEnableToneTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenEnableTone, nEnableToneTracker, false);

                nRC = nEnableToneTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 113, status only; reached through directIO 501 with data[0] 1003.
     */
    protected int sendModelDisableTone() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenDisableTone = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nDisableToneTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenDisableTone.addShortInteger((short)113);
            messagenDisableTone.addInteger(nDisableToneTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenDisableTone, nDisableToneTracker, false);

                nRC = nDisableToneTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 107, status only; reached through directIO 510.
     */
    protected int sendModelScannerStart() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenScannerStart = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nScannerStartTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenScannerStart.addShortInteger((short)107);
            messagenScannerStart.addInteger(nScannerStartTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenScannerStart, nScannerStartTracker, false);

                nRC = nScannerStartTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 108 sends pObject's bytes, decoded with the default charset, as a string. A pObject
     * that is not a byte[] returns JPOS_E_ILLEGAL without contacting the model.
     */
    protected int sendModelProgram(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        String  strProgramData = null;

        if( pObject instanceof byte[] )
        {
            byte  pabData[] = (byte[])pObject;
            strProgramData = new String(pabData);
        }
        else
        {
            return  JposConst.JPOS_E_ILLEGAL;
        }

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenProgram = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nProgramTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenProgram.addShortInteger((short)108);
            messagenProgram.addInteger(nProgramTracker.getRequestID());

            messagenProgram.addString( strProgramData );

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenProgram, nProgramTracker, false);

                nRC = nProgramTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 109; the byte reply is copied into pObject as in getModelStatus.
     */
    protected int getModelDeviceInfo(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenGetDeviceInfo = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nGetDeviceInfoTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenGetDeviceInfo.addShortInteger((short)109);
            messagenGetDeviceInfo.addInteger(nGetDeviceInfoTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetDeviceInfo, nGetDeviceInfoTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nGetDeviceInfoTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 110; the byte reply is copied into pObject as in getModelStatus.
     */
    protected int getModelConfigInfo(Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenGetConfigInfo = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nGetConfigInfoTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenGetConfigInfo.addShortInteger((short)110);
            messagenGetConfigInfo.addInteger(nGetConfigInfoTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetConfigInfo, nGetConfigInfoTracker, false);

                int nTempRC = 0;

                // Message 124 carries the byte data response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy( byteResponse,0,pabData,0,bDataCount );
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nGetConfigInfoTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 114 copies the single int of a 125 reply into value[0], overwriting the subcommand
     * directIO read from it.
     */
    protected int getModelPacesetterGood(int[] value) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterGood = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterGoodTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterGood.addShortInteger((short)114);
            messagenPacesetterGood.addInteger(nPacesetterGoodTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterGood, nPacesetterGoodTracker, false);

                int nTempRC = 0;

                // Message 125 carries the integer response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 125:
                        if( nIntegerResponse != null )
                        {                               
                            // A non-null nIntegerResponse always has index 0.
                            value[0] = nIntegerResponse[0];
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                        }
                        break;
                }
                nRC = nPacesetterGoodTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 115; the int reply goes into value[0] as in getModelPacesetterGood.
     */
    protected int getModelPacesetterNoReads(int[] value) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterNoReads = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterNoReadsTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterNoReads.addShortInteger((short)115);
            messagenPacesetterNoReads.addInteger(nPacesetterNoReadsTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterNoReads, nPacesetterNoReadsTracker, false);

                int nTempRC = 0;

                // Message 125 carries the integer response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 125:
                        if( nIntegerResponse != null )
                        {
                            value[0] = nIntegerResponse[0];
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                        }
                        break;
                }
                nRC = nPacesetterNoReadsTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 116; the int reply goes into value[0] as in getModelPacesetterGood.
     */
    protected int getModelPacesetterOverPrint(int[] value) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterOverPrint = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterOverPrintTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterOverPrint.addShortInteger((short)116);
            messagenPacesetterOverPrint.addInteger(nPacesetterOverPrintTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterOverPrint, nPacesetterOverPrintTracker, false);

                int nTempRC = 0;

                // Message 125 carries the integer response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 125:
                        if( nIntegerResponse != null )
                        {
                            value[0] = nIntegerResponse[0];
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                        }
                        break;
                }
                nRC = nPacesetterOverPrintTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 117; the int reply goes into value[0] as in getModelPacesetterGood.
     */
    protected int getModelPacesetterUnderPrint(int[] value) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterUnderPrint = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterUnderPrintTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterUnderPrint.addShortInteger((short)117);
            messagenPacesetterUnderPrint.addInteger(nPacesetterUnderPrintTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterUnderPrint, nPacesetterUnderPrintTracker, false);

                int nTempRC = 0;

                // Message 125 carries the integer response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 125:
                        if( nIntegerResponse != null )
                        {
                            value[0] = nIntegerResponse[0];
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                        }
                        break;
                }
                nRC = nPacesetterUnderPrintTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 118; the int reply goes into value[0] as in getModelPacesetterGood.
     */
    protected int getModelPacesetterMisMargin(int[] value) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterMisMargin = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterMisMarginTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterMisMargin.addShortInteger((short)118);
            messagenPacesetterMisMargin.addInteger(nPacesetterMisMarginTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterMisMargin, nPacesetterMisMarginTracker, false);

                int nTempRC = 0;

                // Message 125 carries the integer response.
                synchronized (oLock )
                {
                    // Hold on the nMsgID since it will be reset by other messages.
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 125:
                        if( nIntegerResponse != null )
                        {
                            value[0] = nIntegerResponse[0];
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                        }
                        break;
                }
                nRC = nPacesetterMisMarginTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 119, status only; reached through directIO 506 with data[0] 1106.
     */
    protected int setModelPacesetterReset() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterReset= new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nPacesetterResetTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterReset.addShortInteger((short)119);
            messagenPacesetterReset.addInteger(nPacesetterResetTracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterReset, nPacesetterResetTracker, false);

                nRC = nPacesetterResetTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 120, status only; reached through directIO 506 with data[0] 1107.
     */
    protected int setModelPacesetterEnableMode3() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterEnableMode3 = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nEnableMode3Tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterEnableMode3.addShortInteger((short)120);
            messagenPacesetterEnableMode3.addInteger(nEnableMode3Tracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterEnableMode3, nEnableMode3Tracker, false);

                nRC = nEnableMode3Tracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Message 121, status only; reached through directIO 506 with data[0] 1108.
     */
    protected int setModelPacesetterDisableMode3() throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                // no Model Layer is attached to this object
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenPacesetterDisableMode3 = new NCRByteBuffer(6);

            // Create NCRSDRequestTracker object for this message. This will be returned by the server with
            // the same message ID when the complete message response is sent.
            NCRSDIntegerRequestTracker nDisableMode3Tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenPacesetterDisableMode3.addShortInteger((short)121);
            messagenPacesetterDisableMode3.addInteger(nDisableMode3Tracker.getRequestID());

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenPacesetterDisableMode3, nDisableMode3Tracker, false);

                nRC = nDisableMode3Tracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }

            translateStatusAndThowException(nRC);
        } /* synchronized lock */

        return(nRC);
    }

    /**
     * Converts the raw symbology of a tag into the JavaPOS ScanDataType. handleEvent calls it only
     * for successful tags. A failed tag is queued with the raw type it arrived with.
     */
    private int getTagType ( ScannerTagEvent tag )
    {
        int nErrorStatus = 0;

        if (tag.getTagStatus() == JposConst.JPOS_SUCCESS)
        {
            int nIndex = tag.getScanDataType();
            int nType = 0;

            if( nIndex == 0 )
            {
                // Means here it is indeterminable symbol.
                nType = 0;
            }
            else if( nIndex < 154 )
            {
                // Reached for 100..153, since 0 was handled above. Past entry 0 the table maps
                // each value to itself: 105 reads entry 5, which holds 105, and 153 reads the last
                // entry, 53. 100 reads entry 0 and becomes 0, the same as an indeterminable
                // symbol.
                nType = anSymbologyTranslationTable[nIndex-100];
            }
            // 154..199 are reserved.
            else if (153 < nIndex && nIndex < 200)
            {
                // 154..199 collapse to 0. So does 200 itself, which the 2D branch below does not
                // accept.
                nType = 0;
            }
            else if (200 < nIndex && nIndex < 203)
            {
                // Only 201 and 202 take this branch: 201 reads entry 1 and yields 201.
                nType = an2DSymbologyTranslationTable[nIndex-200];
            }
            else if( nIndex == 501 )
            {
                nType = 501;
            }
            else if (600 < nIndex && nIndex < 604)
            {
                // 601..603 read entries 0..2 and keep their value, e.g. 602 yields 602.
                nType = anRFIDSymbology[nIndex-601];
            }
            else
            {
                // Anything else, such as 203..500, 502..600 or 604 and above, reports 0.
                nType = 0;
            }

            return nType;
        }

        // A tag whose status is not success always reports type 0.
        return nErrorStatus;
    }

    /**
     * Returns {JavaPOS error code, extended code}. A status of 0 leaves {JPOS_SUCCESS, 0}. Any
     * other status yields the codes of the exception translateStatusAndThowException throws, e.g.
     * 203 gives {111, 0}.
     */
    private int[] getTagStatus ( ScannerTagEvent tag )
    {
        int nErrorStatus[] = new int[2];

        nErrorStatus[0] = JposConst.JPOS_SUCCESS;

        try
        {
            translateStatusAndThowException(tag.getTagStatus());
        }
        catch (JposException je)
        {
            nErrorStatus[0] = je.getErrorCode();
            nErrorStatus[1] = je.getErrorCodeExtended();
        }

        return nErrorStatus;
    }

    /**
     * Same translation as getTagStatus, applied to the code carried by a 123 message.
     */
    private int[] getError ( ScannerErrorEvent error )
    {
        int nError[] = new int[2];

        nError[0] = JposConst.JPOS_SUCCESS;

        try
        {
            translateStatusAndThowException(error.getError());
        }
        catch (JposException je)
        {
            nError[0] = je.getErrorCode();
            nError[1] = je.getErrorCodeExtended();
        }

        return nError;
    }

    /**
     * Processes device specific messages being sent from the
     * model layer to the controller layer.
     */
    protected void processDeviceSpecificMessage(short nMessageID, NCRByteBuffer message, int nOffset[], ANCRSDBaseConnectionHandler connectionHandler)
    {
        // Parses one message from the model layer. Every get advances nOffset, so fields must be
        // read in the order the model writes them. Any exception during parsing or handling is
        // swallowed, and the message is dropped after the closing trace.
        String strMethodName = "processDeviceSpecificMessage";
        NCRSDRequestTracker tracker = null;
        try {
            dcClient.trace(256, 8, gsClassName, strMethodName, (short)0, false, "MsgID is " + nMessageID);

            // Handle each message according to its type
            switch (nMessageID)// MsgID
            {
                case 127:
                    dcClient.trace(4, 8, gsClassName, strMethodName, (short)0, false, "MESSAGE_ID_REQUEST_COMPLETE_EVENT");
                    handleRequestComplete(message, nOffset);
                    break;

                case 124:
                    // byte data response
                    byteResponse = null;
                    // handleResponse consumes the request ID and the tracker's response fields.
                    // The byte count is read from wherever it leaves nOffset.
                    tracker = handleResponse(message, nOffset);

                    // Get this data back into the application so application can interpret it.
                    int m_dataCount = message.getInteger(nOffset);
                    // A count of 0 or less leaves byteResponse null, and the requesting method
                    // then reports JPOS_E_FAILURE.
                    if ( m_dataCount > 0)
                    {
                        byteResponse = new byte[m_dataCount];
                        message.getData(nOffset, m_dataCount,  byteResponse );
                    }

                    // Record the response message and unblock the thread waiting for it.
                    synchronized(oLock)
                    {
                        // Written before setEvent, so anything waiting on the tracker sees 124
                        // once it is released.
                        nMsgID = nMessageID;
                        try
                        {
                            // When handleResponse found no tracker, tracker is null. Both this
                            // call and the retry in the catch then throw, and the outer catch
                            // absorbs it.
                            tracker.getResponseReceivedEvent().setEvent();
                        }
                        catch (Exception e)
                        {
                            tracker.getResponseReceivedEvent().setEvent();
                        }
                    }
                    break;

                case 125:
                    // integer response
                    nIntegerResponse = null;
                    tracker = handleResponse(message, nOffset);
                    // Get this data back into the application so application can interpret it.
                    synchronized ( oLock )
                    {
                        // The integer and nMsgID 125 are set together under oLock.
                        // nIntegerResponse is only ever null or a one-element array.
                        nIntegerResponse = new int[1];
                        nIntegerResponse[0] = message.getInteger(nOffset);

                        nMsgID = nMessageID;
                        try
                        {
                            tracker.getResponseReceivedEvent().setEvent();
                        }
                        catch (Exception e)
                        {
                            tracker.getResponseReceivedEvent().setEvent();
                        }
                    }
                    break;

                case 123:
                {
                    // A 123 message carries only the device error code, which handleEvent
                    // translates through getError.
                    int nData = message.getInteger(nOffset);
                    ScannerErrorEvent event = new ScannerErrorEvent(nData);
                    handleEvent(event);
                    break;
                } /* scanner error event */

                case 122:
                {
                    int     nInfo;
                    byte[]  pabScanData;
                    byte[]  pabScanDataLabel;

                    // Get Status
                    nInfo = message.getInteger(nOffset);
                    // Read order is status, symbology, data length, data bytes, label length,
                    // label bytes.
                    int status = nInfo;

                    // Get Scan data type
                    nInfo = message.getInteger(nOffset);
                    int symbology = nInfo;

                    // Get the scan data length - int
                    nInfo = message.getInteger(nOffset);
                    int  nCount = nInfo;

                    // A length of 0 or less gives a one-byte array holding 0, so the tag built
                    // here never carries empty scan data.
                    if ((nInfo > 0))
                    {
                        pabScanData = new byte[nCount];
                        // now populate the pabScanData of size nCount
                        message.getData(nOffset, nCount, pabScanData);
                    }
                    else
                    {
                        // no data, use a one byte placeholder
                        pabScanData = new byte[1];
                    }
                    // Get the scan data label length - int
                    nInfo = message.getInteger(nOffset);
                    nCount = nInfo;

                    // Same rule for the label: 0 or less gives a one-byte array.
                    if (nInfo > 0)
                    {
                        pabScanDataLabel = new byte[nCount];
                        // now populate the pabScanDataLabel of size nCount
                        message.getData(nOffset, nCount, pabScanDataLabel);
                    }
                    else
                    {
                        // no label, use a one byte placeholder
                        pabScanDataLabel = new byte[1];
                    }

                    // set the actual scan data information into JPOS Scanner object
                    ScannerTagEvent event = new ScannerTagEvent(status, symbology, pabScanData, pabScanDataLabel);
                    // Handled on the thread that delivered the message, before the next message is
                    // parsed.
                    handleEvent(event);
                    break;
                } /* scanner tag event */

                default:
                    dcClient.trace(4, 8, gsClassName, strMethodName, (short)0, false, "No matching Msg ID....");
                    break;
            } /* switch */
        } /* try */
        catch (Exception ex) {} /* catch */
        dcClient.trace(512, 8, gsClassName, strMethodName, (short)0, false, " ");
    } /* processDeviceSpecificMessage */

    /**
     * Handles any generic response processing.
     */
    protected NCRSDRequestTracker handleResponse (NCRByteBuffer message, int []nOffset)
    {
        // Removing the tracker matches a response at most once; a second response with the same ID
        // finds no tracker and yields null. Parse errors are ignored, and the tracker is still
        // returned.
        NCRSDRequestTracker tracker = null;

        int nRequestID = message.getInteger(nOffset);
        tracker = modelProxy.removeTracker(nRequestID);

        // parse the response into the tracker, if there is one
        if (tracker!=null)
        {
            try
            {
                tracker.parseResponse(message, nOffset);
            }
            catch (Exception e)
            {
            }
        }

        return(tracker);
    }

    /**
     * Handles request in complete message.
     */
    protected void handleRequestComplete(NCRByteBuffer message, int []nOffset)
    {
        // Handles message 127 by removing the tracker for the completed request and setting its
        // event, which releases waitForAsyncRequest. An unknown ID is only traced, including a
        // main tracker already removed after a nonzero initial status.
        String strMethodName = "handleRequestComplete";

        try
        {
            int nRequestID = message.getInteger(nOffset);
            dcClient.trace(256, 8, gsClassName, strMethodName, (short)0, false, "Request ID is "+nRequestID);

            NCRSDRequestTracker tracker = modelProxy.removeTracker(nRequestID);

            // if there is a tracker for this request, signal the completion event
            if (tracker!=null)
            {
                dcClient.trace(4, 4, gsClassName, strMethodName, (short)0, false, "Synchronous request, setting completion event");
                tracker.getResponseReceivedEvent().setEvent();
            }
            else
            {
                dcClient.trace(4, 4, gsClassName, strMethodName, (short)0, false, "missing request tracker for completed request");
            }
        }
        catch (Throwable tExc)
        {
            dcClient.trace(4, 4, gsClassName, strMethodName, (short)0, false, " Exception for completed request.");
        }
        dcClient.trace(512, 8, gsClassName, strMethodName, (short)0, false);
    } /* handleRequestComplete */


    /**
     * Called to intialize the service.
     */
    protected void initializeService()  throws JposException
    {
        NCRDataCapMaster dcMaster = NCRDataCapMaster.getMaster();

        // dcClient is created only here. Every traced method, property getters included, depends
        // on initializeService having run first.
        dcClient = dcMaster.register
                ( "NCRJavaPOS.Scanner",
                        (String)null,
                        sDeviceServiceDescription,
                        (byte)3,
                        (byte)9,
                        (byte)0,
                        (byte)0,
                        (Object)null
                );
        // The master reference from getMaster is released once the client is registered; only
        // dcClient is kept.
        dcMaster.releaseRef();

        dcClient.trace(256, 1, gsClassName, "initializeService", (short)0, false);
    }

    /**
     * Called when the service is being terminated.
     */
    protected void terminateService()
    {
        dcClient.terminate();
    }

    //    IMPLEMENTATIONS FOR COMMUNICATIONS WITH MODEL LAYER

    /**
     * Sends an initial message to the model layer to begin a device action. The initial response
     * from the model layer indicates if the request can be processed at this time; a failure is
     * reported by throwing a JposException.
     * The protocol requires 2 NCRSDIntegerRequestTracker objects: the initial tracker deals with
     * the immediate status of the initial contact, the main tracker keeps track of the final
     * result of the transaction.
     */
    void sendQueuedMessageToModel(NCRByteBuffer buffer, NCRSDIntegerRequestTracker pInitialTracker, NCRSDIntegerRequestTracker pTracker, boolean bSynchronous) throws JposException
    {
        String strMethodName = "sendQueuedMessageToModel";

        // if there is currently not Model Layer attached to this object
        if(modelHandler == null)
        {
            dcClient.trace(8, 64, gsClassName, strMethodName, (short)0, false, "No Model Layer object is attached");
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"));
        }
        // Registered before sending, so a 127 completion arriving during or right after
        // transmitMessage still finds the main tracker. Both failure paths below remove it again,
        // so no stale tracker is left behind.
        modelProxy.trackRequest(pTracker);

        int nInitialStatus = JposConst.JPOS_E_FAILURE;

        try
        {
            // Only the initial tracker goes to transmitMessage. The main tracker is completed
            // later by message 127 through handleRequestComplete.
            modelProxy.transmitMessage(modelHandler, buffer, pInitialTracker, false);

            nInitialStatus = pInitialTracker.getResponse();

            dcClient.trace(4, 8, gsClassName, strMethodName, (short)0, false, "Message sent to model, initial status is " + nInitialStatus);
        }
        catch (NCRSDException tExc)
        {
            modelProxy.removeTracker(pTracker.getRequestID());
            dcClient.trace(8, 64, gsClassName, strMethodName, (short)0, false, "Communication with the Model Layer failed");
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), tExc);
        }

        // A nonzero initial status means the model cannot process the request now, so no
        // completion is awaited and the status is thrown.
        if (nInitialStatus != 0)
        {
            dcClient.trace(8, 64, gsClassName, strMethodName, (short)0, false, "Initial status from model is " + nInitialStatus + ", removing main tracker");
            modelProxy.removeTracker(pTracker.getRequestID());
            translateStatusAndThowException(nInitialStatus);
        }

        // Callers that handle the completion themselves pass true to skip the wait.
        if (bSynchronous == false)
        {
            waitForAsyncRequest(pTracker);
        }
    }

    /**
     * Waits, without timeout, for completion of an asynchronous request returned from the
     * model layer and throws if the final status is an error.
     */
    protected void waitForAsyncRequest(NCRSDIntegerRequestTracker pTracker) throws JposException
    {
        String strMethodName = "waitForAsyncRequest";

        //        Wait for these communications
        int nRC = 0;

        NCREvent tEvents[] = new NCREvent[1];
        tEvents[0] = pTracker.getResponseReceivedEvent();
        NCRWaitMany objects = new NCRWaitMany( tEvents );

        int nIndex = -1;
        // -1 is the timeout passed to waitOnList, and the wait has no limit. The calling thread
        // stays blocked until message 127 arrives for this tracker; when called from scannerReset,
        // that thread still holds lock.
        long lTimeout = -1;

        dcClient.trace(4, 8, gsClassName, strMethodName, (short)0, false,"Start wait for async request ");

        // Wait on this list of objects
        nIndex = objects.waitOnList(lTimeout);
        dcClient.trace(4, 8, gsClassName, strMethodName, (short)0, false,"wait ended, nIndex = " + nIndex);

        // Only index 0, the tracker's own event, checks the final status. Any other return from
        // waitOnList ends without throwing.
        switch ( nIndex )
        {
            case 0:
                nRC = pTracker.getResponse();
                translateStatusAndThowException(nRC);
                break;
        }
        return;
    }

    /**
     * Message 128 carries data[0] from directIO 514 after the request ID; status only.
     */
    protected int sendCustomerScannerEnable( int data) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                translateStatusAndThowException(nRC);
                return nRC;          
            }

            NCRByteBuffer messagenScannerStart = new NCRByteBuffer(6);

            NCRSDIntegerRequestTracker nScannerStartTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenScannerStart.addShortInteger((short)128);
            messagenScannerStart.addInteger(nScannerStartTracker.getRequestID());
            messagenScannerStart.addInteger(data);

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenScannerStart, nScannerStartTracker, false);
                nRC = nScannerStartTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
            translateStatusAndThowException(nRC);
        }
        return(nRC);
    }

    /**
     * Message 129 carries data[0] from directIO 515 after the request ID; status only.
     */
    protected int sendCustomerScannerDisable(int data) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;

        synchronized(lock)
        {
            if(modelHandler == null)
            {
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenScannerStart = new NCRByteBuffer(6);

            NCRSDIntegerRequestTracker nScannerStartTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            messagenScannerStart.addShortInteger((short)129);
            messagenScannerStart.addInteger(nScannerStartTracker.getRequestID());
            messagenScannerStart.addInteger(data);


            try
            {
                modelProxy.transmitMessage(modelHandler, messagenScannerStart, nScannerStartTracker, false);
                nRC = nScannerStartTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
            translateStatusAndThowException(nRC);
        }
        return(nRC);
    }

    /**
     * Message 130 carries data[0] from directIO 516. A 124 reply is copied into pObject as in
     * getModelStatus.
     */
    protected int getCustomerScannerStatus(int data, Object  pObject) throws JposException
    {
        int nRC = JposConst.JPOS_E_FAILURE;
        synchronized(lock)
        {
            if(modelHandler == null)
            {
                translateStatusAndThowException(nRC);
                return nRC;
            }

            NCRByteBuffer messagenGetStatus = new NCRByteBuffer(6);
            NCRSDIntegerRequestTracker nGetStatusTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

            messagenGetStatus.addShortInteger((short)130);
            messagenGetStatus.addInteger(nGetStatusTracker.getRequestID());
            messagenGetStatus.addInteger(data);

            try
            {
                modelProxy.transmitMessage(modelHandler, messagenGetStatus, nGetStatusTracker, false);
                int nTempRC = 0;

                synchronized (oLock )
                {
                    nTempRC = nMsgID;
                }

                switch (nTempRC)
                {
                    case 124:
                        if( pObject instanceof byte[] )
                        {
                            byte  pabData[] = (byte[])pObject;
                            if(  byteResponse == null )
                            {
                                translateStatusAndThowException(JposConst.JPOS_E_FAILURE);
                            }
                            int bDataCount = byteResponse.length;
                            System.arraycopy(byteResponse,0,pabData,0,bDataCount);
                        }
                        else
                        {
                            translateStatusAndThowException(JposConst.JPOS_E_ILLEGAL);
                        }
                        break;
                }
                nRC = nGetStatusTracker.getResponse();
            }
            catch ( NCRSDException e )
            {
                throw new JposException(JposConst.JPOS_E_FAILURE);
            }
            translateStatusAndThowException(nRC);
        }
        return(nRC);
    }
    
}
