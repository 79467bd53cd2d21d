package com.norsarel.retail.jpos.services.poskeyboard;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.services.POSKeyboardService110;

/**
 * <p>This class provides an interface to use an POSKeyboard with the JavaPOS framework.
 * This class extends the ANCRExclusiveService class which provides common functionality
 * shared by all NCR JavaPOS Device Services, including those that must open
 * exclusively.
 */
public class POSKeyboardService extends ANCRExclusiveService implements POSKeyboardService110 {
    /**
     * Indicates the class's name.
     */
    protected String gsClassName = "POSKeyboardService";

    /** Resource Bundle for NCR POSKeyboard Service. */
    protected ResourceBundle Resources;

    /** Indicates the Device Category. */
    private static final String DEVICE_CATEGORY = "POSKeyboard";

    /** NCRDataCapClient object used for debugging. */
    protected NCRDataCapClient dcClient;

    /**
     * Specifies whether the key " autodisable " feature is currently active.
     * When true, data reception from the POSKeyboard Device Service is disabled automatically .
     */
    private boolean bAutoDisable;

    /**
     * Specifies whether the keyboard can report both key-up and key-down events.
     * When true, the POSKeyboard supports both key-up and key-down events
     * If false, only key-down events are supported.
     */
    protected boolean bSupportsKeyUp;

    /**
     * Specifies the type of POSKeyboardDataEvents that
     * will be fired by the POSKeyboard class.
     */
    protected int nEventTypes;

    /**
     * The POS Key data that was transmitted with the most recent POSKeyboardDataEvent that was fired
     * on this service class instance.
     */
    protected int nPOSKeyData;

    /**
     * The POSKeyEventType value that was transmitted with the most recent POSKeyboardDataEvent that was fired
     * on this service class instance.
     */
    protected int nPOSKeyEventType;

    /**
     * The message sent to the client if the POSKeyboard Device Service fails to communicate with the POSKeyboard Model Layer.
     */
    protected String sModelCommunicationFailure;

    /** POSKeyboard resource file and the resources. */
    protected ResourceBundle strPOSKeyboardResources;

    /**
     * Constructor class. Handles construction of an instance of the class.
     */
    public POSKeyboardService() {
        // The version 1 * 1000000 + 1 * 10000 = 1010000 reads as 1.10.0 in the JavaPOS
        // major*1000000 + minor*1000 + build scheme, matching POSKeyboardService110. EventTypes
        // starts at KBD_ET_DOWN, the only value accepted without key-up support.
        super();

        //-- Set the service description.
        sDeviceServiceDescription = "NCR JavaPOS POSKeyboard Device Service";

        //-- Set POSKeyboard-specific inherited values.
        sModelCommunicationFailure = "Failed to communicate with POSKeyboard Model Layer";

        //-- Set the version number integer.
        nDeviceServiceVersion = (1 * 1000000) + (1 * 10000);

        //-- Initialize property defaults.
        nEventTypes = POSKeyboardConst.KBD_ET_DOWN;

        //-- Resources.
        try {
            // A missing bundle is ignored and leaves strPOSKeyboardResources null. The rejection
            // paths of setEventTypes read BadParameter from it.
            strPOSKeyboardResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.POSKeyboardServiceResources",
                    Locale.getDefault());
        } catch (MissingResourceException ex) {
        }
    }

    //-----------------------------------------------------------------------------
    //
    // POSKeyboardService property implementations.
    //
    //-----------------------------------------------------------------------------
    public boolean getCapKeyUp() throws JposException {
        final String METHOD_NAME = "getCapKeyUp";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        // bSupportsKeyUp is filled in only by readCachedProperties during initializeService, and
        // resetProperties(3) sets it back to false.
        checkEntry(1);

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "Returning CapKeyUp = " + bSupportsKeyUp);
        return bSupportsKeyUp;
    }

    public boolean getAutoDisable() throws JposException {
        final String METHOD_NAME = "getAutoDisable";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "Returning AutoDisable = " + bAutoDisable);
        return bAutoDisable;
    }

    public void setAutoDisable(boolean bAutoDisable) throws JposException {
        final String METHOD_NAME = "setAutoDisable";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false, "bAutoDisable = " + bAutoDisable);

        checkEntry(1);

        this.bAutoDisable = bAutoDisable;
        // The field only backs getAutoDisable; the event manager is what acts on the setting.
        eventManager.setServiceAutoDisable(bAutoDisable);

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false);
    }

    public int getDataCount() throws JposException {
        final String METHOD_NAME = "getDataCount";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        // This is not cached here. The count comes from the event manager's queue on each call, so
        // it includes events queued by handleKeyboardData but not yet fired.
        int nDataCount = eventManager.getNumberOfQueuedDataEvents();

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "Returning DataCount = " + nDataCount);
        return nDataCount;
    }

    public boolean getDataEventEnabled() throws JposException {
        final String METHOD_NAME = "getDataEventEnabled";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        boolean bDataEventEnabled = eventManager.areDataEventsEnabled();

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false,
                "Returning DataEventEnabled = " + bDataEventEnabled);
        return bDataEventEnabled;
    }

    public void setDataEventEnabled(boolean bDataEventEnabled) throws JposException {
        final String METHOD_NAME = "setDataEventEnabled";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false,
                "bDataEventEnabled = " + bDataEventEnabled);

        checkEntry(1);

        eventManager.setDataEventsEnabled(bDataEventEnabled);

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false);
    }

    /**
     * Retrieves the current value of the EventTypes property of the POSKeyboard.
     *
     * @return value indicating the type(s) of data events supported
     * @throws JposException if the get operation fails for any reason
     */
    public int getEventTypes() throws JposException {
        final String METHOD_NAME = "getEventTypes";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        // -- Return the cached value.
        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "Returning EventTypes = " +
                nEventTypes);
        // This is the value stored by the last successful setEventTypes, or KBD_ET_DOWN after
        // construction or resetProperties(3).
        return nEventTypes;
    }

    /**
     * Sets the EventTypes property of the POSKeyboard.
     *
     * @param nEventTypes value indicating the type(s) of data events supported
     * @throws JposException if the set operation fails for any reason
     */
    public void setEventTypes(int nEventTypes) throws JposException {
        final String METHOD_NAME = "setEventTypes";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false, "nEventTypes = " +
                nEventTypes);

        checkEntry(1);

        // Verify request.
        int nModelLayerEventTypes = INCRPOSKeyboardModelLayerConst.KE_KEY_DOWN;
        // The JavaPOS value is checked and translated before anything is sent. KBD_ET_DOWN sends
        // KE_KEY_DOWN (2). KBD_ET_DOWN_UP sends KE_KEY_DOWN | KE_KEY_UP, which is 2 | 1 = 3. Any
        // other value is rejected with JPOS_E_ILLEGAL.
        switch (nEventTypes) {
            case POSKeyboardConst.KBD_ET_DOWN: {
                // Always allowed.
                break;
            }

            case POSKeyboardConst.KBD_ET_DOWN_UP: {
                // Only allowed if CapKeyUp is true.
                if (bSupportsKeyUp == true) {
                    nModelLayerEventTypes |= INCRPOSKeyboardModelLayerConst.KE_KEY_UP;
                } else {
                    dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                            "Key up events are not supported");
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, strPOSKeyboardResources.getString("BadParameter"));
                }
                break;
            }

            default: {
                dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                        "Event type " + nEventTypes + " is invalid");
                throw new JposException(JposConst.JPOS_E_ILLEGAL, strPOSKeyboardResources.getString("BadParameter"));
            }
        }

        // Send the request to the Model Layer.
        synchronized (lock) {
            // The value is sent before the cached copy changes, so if setNumericProperty throws,
            // getEventTypes still returns the previous setting. Both steps run under lock.
            setNumericProperty(INCRPOSKeyboardModelLayerConst.NUM_PROP_ID_KEY_EVENTS, nModelLayerEventTypes);

            // Update our property storage values now.
            this.nEventTypes = nEventTypes;
        }

        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false);
    }

    /**
     * Retrieves the current value of the POSKeyData property of the POSKeyboard.
     * The property value is the POS key scan code for the key.
     *
     * @return the POS key scan code for the most recent POS key event
     * @throws JposException if the get operation fails for any reason
     */
    public int getPOSKeyData() throws JposException {
        final String METHOD_NAME = "getPOSKeyData";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        // -- Return the cached value.
        int nPOSKeyData = this.nPOSKeyData;
        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "Returning POSKeyData = " +
                nPOSKeyData);
        return nPOSKeyData;
    }

    /**
     * This method sends back the pos key event type for the data event about
     * to be sent. This property can take on one of the following values:
     * <p><ul>
     * <li>KBD_KET_KEYDOWN (key-down event)
     * <li>KBD_KET_KEYUP (key-up event)
     * </ul>
     * <p>If client application is able to handle both key-up and key-down events,
     * the application must verify the event type when POSKeyDataEvents are received.
     *
     * @return the POS key event type for the most recent POS key event
     * @throws JposException if the get operation fails for any reason
     */
    public int getPOSKeyEventType() throws JposException {
        final String METHOD_NAME = "getPOSKeyEventType";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(1);

        // -- Return the cached value.
        int nPOSKeyEventType = this.nPOSKeyEventType;
        // After clearInput or resetProperties(3) the property is 0. That matches neither constant
        // and is traced as "Invalid type 0", while the value itself is returned unchanged.
        String sKeyEventType = "Invalid type " + nPOSKeyEventType;
        switch (nPOSKeyEventType) {
            case POSKeyboardConst.KBD_KET_KEYDOWN:
                sKeyEventType = "KBD_KET_KEYDOWN";
                break;

            case POSKeyboardConst.KBD_KET_KEYUP:
                sKeyEventType = "KBD_KET_KEYUP";
                break;
        }
        dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false, "POSKeyEventType is " +
                sKeyEventType);
        return nPOSKeyEventType;
    }

    //-----------------------------------------------------------------------------
    //
    // POSKeyboardService methods implementations.
    //
    //-----------------------------------------------------------------------------

    /**
     * Clears the keyboard input.
     * <p>Sends a clear keyboard data command to the POSKeyboard Device Service's Model Layer.
     * If successful, the POSKeyData and POSKeyEventType properties are cleared also.
     *
     * @throws JposException if the method fails
     */
    public void clearInput() throws JposException {
        final String METHOD_NAME = "clearInput";
        dcClient.trace(256, 1, gsClassName, METHOD_NAME, (short) 0, false);

        checkEntry(3);

        // Send the message to the Model Layer.
        NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
        // The buffer is 6 bytes: the 2-byte message ID followed by the 4-byte request ID from the
        // tracker.
        NCRByteBuffer buffer = new NCRByteBuffer(6);
        buffer.addShortInteger(INCRPOSKeyboardModelLayerConst.MESSAGE_ID_CLEAR_KEYBOARD_DATA);
        buffer.addInteger(tracker.getRequestID());

        // Attempt to send the message to the model layer.
        if (modelHandler != null) {
            try {
                modelProxy.transmitMessage(modelHandler, buffer, tracker, false);
            } catch (NCRSDException e) {
                dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                        "Communication with the model layer failed.");
                throw new JposException(JposConst.JPOS_E_FAILURE, sModelCommunicationFailure, e);
            }

            // The properties are cleared only after the message was sent. A send failure throws
            // above and leaves POSKeyData and POSKeyEventType as they were.
            synchronized (lock) {
                nPOSKeyData = 0;
                nPOSKeyEventType = 0;
                eventManager.removeDataEvents();

                nState = 2;
            }

            dcClient.trace(512, 1, gsClassName, METHOD_NAME, (short) 0, false);
        } else {
            // Without a model handler nothing is sent, and the caller gets the same JPOS_E_FAILURE
            // text as for a failed send.
            dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                    "No model layer object is attached.");
            throw new JposException(JposConst.JPOS_E_FAILURE, sModelCommunicationFailure);
        }
    }

    /**
     * This method is not supported by the POSKeyboardService
     *
     * @param nCommand direct IO command as an integer
     * @param nData    input/output data as an integer
     * @param oObject  input/output data as an object
     * @throws JposException if the method is not supported
     */
    public void directIO(int nCommand, int[] nData, Object oObject) throws JposException {
        // Every call is rejected, whatever the command or data.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("Illegal"));
    }

    //-----------------------------------------------------------------------------
    //
    // Public methods not in the JavaPOS POSKeyboardService interface.
    //
    //-----------------------------------------------------------------------------
    /**
     * Copies the key data of the queued event into the POSKeyData and
     * POSKeyEventType properties and fires the event.
     *
     * @param dataEventToSend the data event to fire
     */
    public void fireDataEvent(JavaPOSDataEvent dataEventToSend) {
        // The associated data must be a POSKeyboardDataEvent, which is what handleKeyboardData
        // always queues; anything else ends in a ClassCastException. POSKeyData and
        // POSKeyEventType are set before super.fireDataEvent, so a listener reading them sees this
        // event's values.
        final String METHOD_NAME = "fireDataEvent";

        //-- Get the retrieved POSKeyboardDataEvent.
        POSKeyboardDataEvent keyboardDataEvent = (POSKeyboardDataEvent) dataEventToSend.getAssociatedData();

        //-- Copy its data between the associated variables and the class properties.
        nPOSKeyData = keyboardDataEvent.getKeyData();
        String sEventType;
        if (keyboardDataEvent.isKeyPress()) {
            nPOSKeyEventType = POSKeyboardConst.KBD_KET_KEYDOWN;
            sEventType = "KBD_KET_KEYDOWN";
        } else {
            nPOSKeyEventType = POSKeyboardConst.KBD_KET_KEYUP;
            sEventType = "KBD_KET_KEYUP";
        }

        //-- Trace.
        dcClient.trace(2, 4, gsClassName, METHOD_NAME, (short) 0, false,
                "Firing POSKeyboard data event, event type " + sEventType + ", key data 0x" + Integer.toHexString(nPOSKeyData));

        //-- And send the event.
        super.fireDataEvent(dataEventToSend);
    }

    //-----------------------------------------------------------------------------
    //
    // ANCRBaseService fixture methods.
    //
    //-----------------------------------------------------------------------------
    protected byte getDeviceSpecificProtocolMajorVersion() {
        return INCRPOSKeyboardModelLayerConst.PROTOCOL_MAJOR_VERSION;
    }

    protected byte getDeviceSpecificProtocolMinorVersion() {
        return INCRPOSKeyboardModelLayerConst.PROTOCOL_MINOR_VERSION;
    }

    protected String getModelLayerInterface() {
        return INCRPOSKeyboardModelLayerConst.POSKEYBOARD_MODEL_LAYER_INTERFACE_NAME;
    }

    /**
     * Initializes the POSKeyboard Service.
     * <p>
     * This method registers the service with NCRDataCap and reads the
     * cached properties from the Model Layer.
     *
     * @throws JposException if the initialization fails
     */
    protected void initializeService() throws JposException {
        //-- Register the device with NCRDataCap.
        dcClient = NCRDataCapMaster.getMaster().register("NCR JavaPOS POS Keyboard API",       /* Name of the API */
                null,                            /* Name of the client application */
                sDeviceServiceDescription,       /* description of the device service */
                (byte) 3,
                (byte) 8,
                (byte) 0,
                (byte) 0,
                null);

        Object oDummyObject = null;

        //-- Read from requested service properties.
        readCachedProperties();
    }

    /**
     * See base class definition. Clears any POSKeyboard-specific properties.
     *
     * @param level reset properties down to this
     */
    protected void resetProperties(int level) {
        super.resetProperties(level);
        // Keyboard properties are cleared only at level 3. bSupportsKeyUp then stays false until
        // readCachedProperties runs again, so KBD_ET_DOWN_UP is rejected until then.
        if (level == 3) {
            bSupportsKeyUp = false;
            bAutoDisable = false;
            nEventTypes = POSKeyboardConst.KBD_ET_DOWN;
            nPOSKeyData = 0;
            nPOSKeyEventType = 0;
        }
    }

    /** Attempts to do a clean shutdown when the POSKeyboard Device Service is unloaded. */
    protected void terminateService() {
        //-- Terminate the NCRDataCap client.
        dcClient.terminate();
    }

    //-----------------------------------------------------------------------------
    //
    // ANCRBaseService overloaded/overriding method implementations.
    //
    //-----------------------------------------------------------------------------

    /**
     * Returns the device category.
     *
     * @return the device category
     */
    public String getDeviceCategory() {
        return DEVICE_CATEGORY;
    }

    /**
     * Handles POSKeyboard-specific messages from the Model Layer; messages
     * with unknown IDs are dropped.
     */
    protected void processDeviceSpecificMessage(short nMessageID, NCRByteBuffer eventBuffer, int[] nIfCount, ANCRSDBaseConnectionHandler connectionHandler) {
        final String METHOD_NAME = "processDeviceSpecificMessage";
        switch (nMessageID) {
            // MESSAGE_ID_KEYBOARD_DATA is 0x6200 + 128 = 0x6280. The clear ID 0x6200 is only ever
            // sent, so if it arrives here it falls to the default and is dropped.
            case INCRPOSKeyboardModelLayerConst.MESSAGE_ID_KEYBOARD_DATA: {
                handleKeyboardData(eventBuffer, nIfCount);
                break;
            }

            default: {
                dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                        "Dropping message with unrecognized ID " + nMessageID);
                break;
            }
        }
    }

    //-----------------------------------------------------------------------------
    //
    // Private POSKeyboardService implementation.
    //
    //-----------------------------------------------------------------------------
    // Reads the key data from a keyboard data message and queues a data event for it.
    private void handleKeyboardData(NCRByteBuffer eventBuffer, int[] nIfCount) {
        final String METHOD_NAME = "handleKeyboardData";
        try {
            // Get the key data and press information.
            int nKeyData = eventBuffer.getInteger(nIfCount);
            boolean bKeyPress = eventBuffer.getBoolean(nIfCount);

            // Create a new POSKeyboardDataEvent using the message contents.
            POSKeyboardDataEvent keyboardDataEvent = new POSKeyboardDataEvent(nKeyData, bKeyPress);

            // Queue the event for its thread to deal with.
            dcClient.trace(2, 4, gsClassName, METHOD_NAME, (short) 0, false,
                    "Queueing POSKeyboard data event, key " + (bKeyPress ? "down" : "up") + ", key data 0x" + Integer.toHexString(nKeyData));
            // The event is only queued here. fireDataEvent copies its data into the properties
            // when the event manager delivers it.
            eventManager.enqueueEvent(new JavaPOSDataEvent(0, keyboardDataEvent));
        } catch (Exception e) {
            // Any failure while reading or queueing drops the message after a trace. No event is
            // queued and nothing reaches the application.
            dcClient.trace(8, 64, gsClassName, METHOD_NAME, (short) 0, false,
                    "Exception during message processing; dropping message");
        }
    }

    // Reads the service's cached values from the Model Layer's storage.
    private void readCachedProperties() throws JposException {
        final String METHOD_NAME = "readCachedProperties";
        // Only CapKeyUp is read, and any nonzero value counts as support for key-up events.
        // EventTypes is not read back and keeps its current value.
        dcClient.trace(256, 16, gsClassName, METHOD_NAME, (short) 0, false);

        //-- Get the cached values.
        bSupportsKeyUp = getNumericProperty(INCRPOSKeyboardModelLayerConst.NUM_PROP_ID_CAP_KEY_UP) != 0;
        dcClient.trace(4, 16, gsClassName, METHOD_NAME, (short) 0, false,
                "bSupportsKeyUp = " + bSupportsKeyUp);

        //-- We're done.
        dcClient.trace(512, 16, gsClassName, METHOD_NAME, (short) 0, false);
    }
}
