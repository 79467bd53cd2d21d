package com.norsarel.retail.jpos.services.micr;

import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.MICRService113;

/**
 * The highest level class in the MICR service implementation and the access point for JavaPOS. All JavaPOS
 * commands enter the service implementation through this class.
 *
 * <p>This class sends and receives data to and from the ModelServer via the ANCRSDBaseConnectionHandler set in this
 *    class as member variable modelHandler, using the ModelProxy object modelProxy.
 */
public class MICRService extends ANCRExclusiveService implements MICRService113 {

    /** Device Category */
    private static final String DEVICE_CATEGORY = "MICR";

    /** Configuration Properties */
    protected static final String CONFIG_SLIP_IN_SETTLE_TIME = "SlipInSettleTime";
    protected static final String CONFIG_SLIP_OUT_SETTLE_TIME = "SlipOutSettleTime";
    protected static final String CONFIG_CLEAR_BEFORE_READ = "ClearBeforeRead";

    /** Fixed Property Values */
    protected static final int DEFAULT_SLIP_SETTLE_TIME = 500;
    /**
     * Added to the begin-insertion wait in doCheckAction, on top of the larger of the timeout and
     * the slip-in settle time.
     */
    protected static final int CHECK_INSERTION_FIXED_TIME = 500;
    /**
     * Added to the begin-removal wait in doCheckAction, on top of the larger of the timeout and
     * the slip-out settle time.
     */
    protected static final int CHECK_REMOVAL_FIXED_TIME = 2000;
    protected static final String CONFIG_LEGACY_MICR_ERROR =  "NCRLegacyMICRError";
    /** If true, use legacy errors instead of JPOS standard errors.
     * Use NCRLegacyMICRError as a bag value to control this.
     * The values the legacy errors use are above 10200 so they do not collide with the
     * JPOS standard errors.
     */
    protected boolean bNCRLegacyMICRError;

    /** Resource bundle */
    private ResourceBundle micrResources;

    /** Current data event */
    private MICRDataEvent currentDataEvent;

    /** AutoDisable property value. */
    private boolean bAutoDisable;

    /** Settling time used when the MICR slips in */
    protected int nSlipInSettleTime;

    /** Settling time used when the MICR slips out */
    protected int nSlipOutSettleTime;

    /** If TRUE, then beginInsertion clears the current data event before a new read.
     * ClearInput and ClearInputProperties always clear it.
     * This value is set from the ClearBeforeRead configuration property.
     */
    protected boolean bClearBeforeRead;

    /** Translates the model check type (unknown, personal, business) to the JavaPOS value. */
    private static final int[] ganTranslateCheckTypes = {
        99,
        1,
        2
    };
    /** Translates the model country code to the JavaPOS value; index 0 is unknown. */
    private static final int[] ganTranslateCountryCodes = {
        99,
        1,
        2,
        3,
        4,
        5
    };
    // ****************************************************************************************
    //                               Public Class Members
    // ****************************************************************************************

    /**
     * The MICR service constructor.  Only the essentials are handled in this method.
     **/
    public MICRService() {
        // Load service description
        sDeviceServiceDescription = strResources.getString("MICRDesc");

        // Load service version
        nDeviceServiceVersion = 1013000;

        // Load resource bundles
        micrResources =
            ResourceBundle.getBundle("com.norsarel.retail.jpos.res.MICRServiceResources", Locale.getDefault());

        // Set Properties to their default values
        bClearBeforeRead = true;

        // Reset public properties
        resetProperties(3);
    }

    // ****************************************************************************************
    //                                  JavaPOS Methods
    // ****************************************************************************************

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // CapValidationDevice (boolean, nonstatic, RO)
    //
    // --- Description: Checks for the presence of a validation device.
    // --- Implementation Notes:
    // The value is read from the numeric property 100 of the model.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public boolean getCapValidationDevice() throws JposException {
        checkEntry(1);

        // Any nonzero value reports a validation device.
        return getNumericProperty((short) 100) != 0;

    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // AccountNumber (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the customer account number that was
    // read, or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getAccountNumber() throws JposException {
        checkEntry(1);

        // With no current data, this and the other string getters return an empty string, never
        // null.
        return ((currentDataEvent != null) ? currentDataEvent.getAccountNumber() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // Amount (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the amount of the check that
    // was read, or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getAmount() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getAmount() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // AutoDisable (boolean, nonstatic, RW)
    //
    // --- Description: Specifies whether the device is disabled after input.
    // Nonstatic, RW, Boolean
    // </JavaPOSDoc>
    public boolean getAutoDisable() throws JposException {
        checkEntry(1);

        return bAutoDisable;
    }

    public void setAutoDisable(boolean bAutoDisable) throws JposException {
        checkEntry(1);

        this.bAutoDisable = bAutoDisable;
        eventManager.setServiceAutoDisable(bAutoDisable);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // BankNumber (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the bank number that was read,
    // or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getBankNumber() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getBankNumber() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // CheckType (int, nonstatic, RO)
    //
    // --- Description: Returns the type of check that was read.
    // --- Implementation Notes:
    // The model value is translated through ganTranslateCheckTypes.
    // Without check data the unknown check type is returned.
    // Nonstatic, RO, Int
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public int getCheckType() throws JposException {
        checkEntry(1);
        // The model check type must be 0 to 2. With no data, index 0 is used and 99 is returned.
        int checkType = (currentDataEvent != null) ? currentDataEvent.getCheckType() : 0;

        return ganTranslateCheckTypes[checkType];

    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // CountryCode (int, nonstatic, RO)
    //
    // --- Description: Returns the country code of the check that was read.
    // --- Implementation Notes:
    // The model value is translated through ganTranslateCountryCodes.
    // Without check data the unknown country code is returned.
    // Nonstatic, RO, Int
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public int getCountryCode() throws JposException {
        checkEntry(1);
        // The model country code must be 0 to 5. With no data, index 0 is used and 99 is returned.
        int countryCode = (currentDataEvent != null) ? currentDataEvent.getCountryCode() : 0;

        return ganTranslateCountryCodes[countryCode];
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // DataCount (int, nonstatic, RO)
    //
    // --- Description: Returns the number of input data events in the event queue.
    // Nonstatic, RO, Int
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public int getDataCount() throws JposException {
        checkEntry(1);
        // Counts queued data events only, not error events.
        return (eventManager.getNumberOfQueuedDataEvents());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // DataEventEnabled (boolean, nonstatic, RW)
    //
    // --- Description: Gets/sets the flag which enables the device to fire data events.
    // Nonstatic, RW, Boolean
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public boolean getDataEventEnabled() throws JposException {
        checkEntry(1);
        return eventManager.areDataEventsEnabled();
    }

    public void setDataEventEnabled(boolean flag) throws JposException {
        checkEntry(1);

        eventManager.setDataEventsEnabled(flag);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // EPC (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the Electronic Payment Code (EPC) that
    // was read, or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getEPC() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getEPC() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // RawData (String, nonstatic, RO)
    //
    // --- Description: Returns a raw data string of all MICR characters read, or an empty
    // string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getRawData() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getMICRData() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // SerialNumber (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the check serial number that was read,
    // or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getSerialNumber() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getSerialNumber() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // TransitNumber (String, nonstatic, RO)
    //
    // --- Description: Returns a character representation of the transit number that was read,
    // or an empty string if no check data is present.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getTransitNumber() throws JposException {
        checkEntry(1);

        return ((currentDataEvent != null) ? currentDataEvent.getTransitNumber() : new String());
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // BeginInsertion (int, nonstatic)
    //
    // --- Description: Activates the device and prompts the operator to insert a check.
    // Nonstatic, exclusive.
    // </JavaPOSDoc>
    public void beginInsertion(int timeout) throws JposException {
        // When ClearBeforeRead is false, the previous check data stays readable until new data or
        // an error event replaces it.
        if (bClearBeforeRead) {
            // Only clear the currentDataEvent if Clear Before Read is set by the registry.
            if (currentDataEvent != null)
                currentDataEvent = null;
        } // end if
        // The data is cleared before the action is checked or sent, so a rejected call still
        // clears it.
        doCheckAction(0, timeout);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // BeginRemoval (int, nonstatic)
    //
    // --- Description: Activates the device and prompts the operator to remove a check.
    // Nonstatic, exclusive.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void beginRemoval(int timeout) throws JposException {
        doCheckAction(2, timeout);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // ClearInput (nonstatic)
    //
    // --- Description: Clears the data event queue of any data items.
    // Nonstatic, exclusive.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void clearInput() throws JposException {
        checkEntry(3);

        // Clears both the current data and every queued event.
        currentDataEvent = null;
        eventManager.removeAllEvents();
        // We may have been in the ERROR state waiting for the eventReader to delete an event from the queue
        // so we now must reset to a usable state.
        nState = JposConst.JPOS_S_IDLE;
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // ClearInputProperties (nonstatic)
    //
    // --- Description: Clears all properties associated with reading a check.
    // --- Implementation Notes:
    // ClearInputProperties only clears the CurrentDataEvent object, not the
    // Data Event queue.
    // Nonstatic, Exclusive
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void clearInputProperties() throws JposException {
        checkEntry(3);
        synchronized (lock) {
            // Leaves the event queue and DataCount unchanged.
            currentDataEvent = null;
        }
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // EndInsertion (nonstatic)
    //
    // --- Description: Ends the check insertion process.
    // Nonstatic, exclusive.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void endInsertion() throws JposException {
        // Ending insertion always uses a fixed 5000 ms timeout.
        doCheckAction(1, 5000);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // EndRemoval (nonstatic)
    //
    // --- Description: Ends the check removal process.
    // Nonstatic, exclusive.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void endRemoval() throws JposException {
        // Ending removal always uses a fixed 5000 ms timeout.
        doCheckAction(3, 5000);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // DirectIO (int, nonstatic)
    //
    // --- Description: Execute device specific DirectIO between the Service and the Application.
    // --- Implementation notes:  MICR DirectIO commands handle slip exception processing:
    // 201 clears the exception string lists, 202 adds an exception string and
    // 203 sets the removal of non digit characters for the A and T fields.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void directIO(int command, int[] pData, Object pString) throws JposException {
        checkEntry(1);

        int nErrorCode = 0;
        int nErrorCodeExtended = 0;
        String[] sErrorString = new String[1];
        sErrorString[0] = new String();

        switch (command) {
            case 201: {
                // Only pData[0] is read. 0 clears both lists, 1 sends only message 101, and 2
                // sends only message 102. Any other value sends nothing and succeeds.
                validateIntArray(pData);

                // We need to call the method that sends the MESSAGE to the MODEL.
                doClearExceptionStrings(((pData[0] == 0) || (pData[0] == 1)), ((pData[0] == 0) || (pData[0] == 2)));
                break;
            }
            case 202: {
                // A null or non-String argument is rejected as illegal.
                if (pString instanceof String) {
                    String exceptionString = (String) pString;
                    // An empty string is rejected before any message is sent.
                    validateStringHasData(exceptionString);

                    // We need to call the method that sends the MESSAGE to the MODEL.
                    doAddExceptionString(exceptionString);
                } else {
                    nErrorCode = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(nErrorCode, strResources.getString("Illegal"));
                } // end else
                break;
            }
            case 203: {
                if (pString instanceof String) {
                    String exceptionChars = (String) pString;

                    if (exceptionChars == null) {
                        nErrorCode = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(nErrorCode, micrResources.getString("EmptyString"));
                    } // end if
                    // The letters are matched anywhere in the string and without regard to case.
                    // "at" sets both flags, and "x" clears both, so each call sets both fields.
                    String testData = exceptionChars.toUpperCase();
                    boolean a_flag = testData.indexOf('A') != -1;
                    boolean t_flag = testData.indexOf('T') != -1;
                    doSetRemoveNonDigits(a_flag, t_flag);
                } else {
                    nErrorCode = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(nErrorCode, strResources.getString("Illegal"));
                }

                break;
            }
            default:
            {
                // Unknown command
                nErrorCode = JposConst.JPOS_E_ILLEGAL;
                // Unknown commands throw with JPOS_E_ILLEGAL, extended code 0 and an empty
                // description.
                break;
            }
        } //end switch

        if (nErrorCode != 0)
            throw new JposException(nErrorCode, nErrorCodeExtended, sErrorString[0]);
        //end if
    } //end directIO

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  getDeviceCategory
    //
    // --- Description:
    //  Method called by the base class to retrieve the name of the service specific device category.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public String getDeviceCategory() {
        return (DEVICE_CATEGORY);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  fireDataEvent
    //
    // --- Description:
    // Called to signal a data event. Stores the MICR data of the event as the
    // current data before the event is fired.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void fireDataEvent(JavaPOSDataEvent event) {
        // Handle the extra data from the MICR Data Event.

        currentDataEvent = (MICRDataEvent) event.getAssociatedData();

        // The current data is stored before the event is fired, so a listener that reads
        // AccountNumber and the other properties sees this check.
        super.fireDataEvent(event);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  fireErrorEvent
    //
    // --- Description:
    // Called to signal an error event. Stores the MICR data of the event as the
    // current data. Unless the error only reports queued input data, the queued
    // data events are removed and the service returns to the idle state.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    public void fireErrorEvent(JavaPOSErrorEvent event) {
        currentDataEvent = (MICRDataEvent) event.getAssociatedData();

        super.fireErrorEvent(event);
        // Only the input-data error with continue-input keeps queued data events and the current
        // state. Every other error, including the input error queued by handleMICRError, drops the
        // queued data events and returns to idle after listeners are notified.
        if (event.getErrorLocus() != JposConst.JPOS_EL_INPUT_DATA
                || event.getErrorResponse() != JposConst.JPOS_ER_CONTINUEINPUT) {
            eventManager.removeDataEvents();
            nState = JposConst.JPOS_S_IDLE;
        }
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  getDeviceSpecificProtocolMajorVersion
    //
    // --- Description:
    // Overrides method in base class to indicate the major version number of the interface between service and model.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected byte getDeviceSpecificProtocolMajorVersion() {
        return (1);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  getDeviceSpecificProtocolMinorVersion
    //
    // --- Description:
    // Overrides method in base class to indicate the minor version number of the interface between service and model.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected byte getDeviceSpecificProtocolMinorVersion() {
        return (0);
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  getModelLayerInterface
    //
    // --- Description:
    // Overrides method in base class to indicate the interface to retrieve from the ModelServer.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected String getModelLayerInterface() {
        //Return the model interface string used to access the model layer from the Model Server.
        return "ANCRMICRModel";
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    //  initializeService
    //
    // --- Description:
    //  Called during open to read the service configuration.
    //  Configuration properties:
    //  ClearBeforeRead - determines operational mode
    //  NCRLegacyMICRError - selects legacy error codes
    //  Model.Uses - identifies the current model configuration for access to model attributes.
    //  SlipInSettleTime, SlipOutSettleTime - read from the model configuration.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected void initializeService() throws JposException {
        bClearBeforeRead = true;
        Object data = jclEntry.getPropertyValue(CONFIG_CLEAR_BEFORE_READ);
        // A value counts only if it is a non-empty String. Its first character decides: 'T', 't'
        // or '1' give true, so "true" and "1" enable it and "Yes" disables it. A missing or empty
        // value keeps the default of true.
        if ((data != null) && (data instanceof String) &&
            (((String) data).length() > 0)) {
            bClearBeforeRead =
                    ((String) data).charAt(0) == 'T' || ((String) data).charAt(0) == 't' ||
                    ((String) data).charAt(0) == '1';
        } // end if
        
        // Check the LEGACY Error bag value out of the JCL Registry here.
        // persist the data so protected processing only needs to compare the values
        // before each call to translateStatusAndThrowException.
        bNCRLegacyMICRError = false;
        // Same parsing rule as ClearBeforeRead, with a default of false.
        data = jclEntry.getPropertyValue(CONFIG_LEGACY_MICR_ERROR);
        if ((data != null) && (data instanceof String) &&
                (((String) data).length() > 0)) {
                bNCRLegacyMICRError =
                        ((String) data).charAt(0) == 'T' || ((String) data).charAt(0) == 't' ||
                        ((String) data).charAt(0) == '1';
        } // end if


        // The settle times come from the entry named by Model.Uses. If the name is empty or the
        // registry has no such entry, this service's own entry is used.
        JposEntry MicrModelEntry = jclEntry;
        String sModelName;
        data = jclEntry.getPropertyValue("Model.Uses");
        if ((data != null) && (data instanceof String))
            sModelName = (String) data;
        else
            sModelName = "";
        if (sModelName.length() != 0)
            MicrModelEntry =
                    JposServiceLoader.getManager().getEntryRegistry().getJposEntry(sModelName);
        //end if Use model props from registry
        if (MicrModelEntry == null)
            MicrModelEntry = jclEntry;
        //end if
        nSlipInSettleTime = DEFAULT_SLIP_SETTLE_TIME;
        data = MicrModelEntry.getPropertyValue(CONFIG_SLIP_IN_SETTLE_TIME);
        // A non-numeric value such as "0.5" keeps the 500 ms default. Any integer that parses is
        // accepted, including a negative one.
        if ((data != null) && (data instanceof String)) {
            try {
                nSlipInSettleTime = Integer.parseInt((String) data);
            } //end try
            catch (NumberFormatException e) {
                //Keep the default value
            } //end catch
        } //end if Slip in settle time
        nSlipOutSettleTime = DEFAULT_SLIP_SETTLE_TIME;
        data = MicrModelEntry.getPropertyValue(CONFIG_SLIP_OUT_SETTLE_TIME);
        // Same parsing rule as SlipInSettleTime.
        if ((data != null) && (data instanceof String)) {
            try {
                nSlipOutSettleTime = Integer.parseInt((String) data);
            } //end try
            catch (NumberFormatException e) {
                //Keep the default value
            } //end catch
        } //end if Slip out settle time
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // processDeviceSpecificMessage
    //
    // --- Description:
    //  Primary entry point for all device specific events received from the model layer.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected void processDeviceSpecificMessage(short nMessageID,
                                                NCRByteBuffer messageData,
                                                int[] nParmPos,
                                                ANCRSDBaseConnectionHandler modelHandler) {
        // Message IDs other than 600 and 601 are ignored.
        switch (nMessageID) {
            case 600:
            {
                // MICR data message
                handleMICRData(messageData, nParmPos);
                break;
            }
            case 601:
            {
                // MICR error message
                handleMICRError(messageData, nParmPos);
                break;
            }
        } // end switch
    } // end processDeviceSpecificMessage

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // resetProperties
    //
    // --- Description: Reset service properties to the default values.
    // The client decides whether it is a statistical reset or everything.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    protected void resetProperties(int nTypeOfReset) {
        // Perform inherited method processing
        super.resetProperties(nTypeOfReset);

        // Reset MICR properties to the default values.
        if (nTypeOfReset == 3) {
            // Reset class members associated with events.
            currentDataEvent = null;

            // Only a full reset (type 3) clears the current data and AutoDisable. Other reset
            // types leave them unchanged.
            bAutoDisable = false;
        } // end if reset all
    }

    /**
     * Maps a model status to a JposException. Statuses from 200 upward are handled here and always
     * throw. Lower statuses go to the base class.
     */
    protected void translateStatusAndThowException(int status, Exception originalException)
            throws JposException {
        // The extended code defaults to the raw status. For example, status 200 throws
        // JPOS_E_FAILURE with extended code 200.
        int jposExtendedError = status;
        int jposError = JposConst.JPOS_E_ILLEGAL;
        String errorDescription = (String) null;

        if (status >= 200) {
            switch (status) {
                case 200: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("CommunicationFailure");
                    break;
                } //end comm failure
                case 201: {
                    jposError = JposConst.JPOS_E_NOSERVICE;
                    errorDescription = micrResources.getString("BadConfiguration");
                    break;
                } //end bad configuration
                case 202: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("ThreadCreationFailure");
                    break;
                } //end thread creation error
                case 203: {
                    jposError = JposConst.JPOS_E_NOHARDWARE;
                    errorDescription = micrResources.getString("NoHardware");
                    break;
                } //end no hardware
                case 204: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("DeviceInErrorState");
                    break;
                } //end device in error state
                case 205: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("PrinterFault");
                    break;
                } //end printer fault
                case 206: {
                    // With legacy errors on, status 206 gives JPOS_E_FAILURE with extended code
                    // 10202. Otherwise it gives JPOS_E_EXTENDED with 201. Status 214 maps to the
                    // same codes.
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10202;
                        errorDescription = micrResources.getString("NoCheckPresent");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 201;
                        errorDescription = micrResources.getString("NoCheckPresent");
                        break;
                    }
                } //end no check present
                // These statuses give the same result whether or not legacy errors are on.
                case 207: {
                    jposError = JposConst.JPOS_E_EXTENDED;
                    jposExtendedError = 202;
                    errorDescription = micrResources.getString("CheckPresent");
                    break;
                } //end check present
                case 208: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("UnknownCheckError");
                    break;
                } //end unknown check error
                case 209: {
                    jposError = JposConst.JPOS_E_ILLEGAL;
                    errorDescription = micrResources.getString("InvalidCheckAction");
                    break;
                } //end invalid check action
                case 210: {
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10206;
                        errorDescription = micrResources.getString("CoverOpen");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 208;
                        errorDescription = micrResources.getString("CoverOpen");
                        break;
                    }
                } //end cover open
                case 211: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("LowMemory");
                    break;
                } //end low memory
                case 212: {
                    jposError = JposConst.JPOS_E_NOHARDWARE;
                    errorDescription = micrResources.getString("NoMICRReader");
                    break;
                } //end no micr reader
                case 213: {
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10204;
                        errorDescription = micrResources.getString("ReadBadData");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 203;
                        errorDescription = micrResources.getString("ReadBadData");
                        break;
                    }
                } //end read bad data
                case 214: {
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10202;
                        errorDescription = micrResources.getString("ReadNoCheck");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 201;
                        errorDescription = micrResources.getString("ReadNoCheck");
                        break;
                    }
                } //end read no check
                case 215: {
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10205;
                        errorDescription = micrResources.getString("ReadJam");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 206;
                        errorDescription = micrResources.getString("ReadJam");
                        break;
                    }
                } //end read jam
                case 216: {
                    if (bNCRLegacyMICRError) {
                        jposError = JposConst.JPOS_E_FAILURE;
                        jposExtendedError = 10203;
                        errorDescription = micrResources.getString("ReadNoData");
                        break;
                    } else {
                        jposError = JposConst.JPOS_E_EXTENDED;
                        jposExtendedError = 204;
                        errorDescription = micrResources.getString("ReadNoData");
                        break;
                    }
                } //end read no data
                case 217: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("ReadUnknownFailure");
                    break;
                } //end read unknown failure
                case 218: {
                    jposError = JposConst.JPOS_E_EXTENDED;
                    jposExtendedError = 207;
                    errorDescription = micrResources.getString("BadCheckDigit");
                    break;
                } //end bad check digit
                // Any status above 218 gives a general failure carrying the raw status as its
                // extended code.
                default: {
                    jposError = JposConst.JPOS_E_FAILURE;
                    errorDescription = micrResources.getString("GeneralFailure");
                    break;
                } //end default
            } //end switch
            throw new JposException(jposError, jposExtendedError, errorDescription, originalException);
        } // end if
        else {
            super.translateStatusAndThowException(status, originalException);
        } // end else general error to be processed by baseclass

    } //end translateStatusAndThrowException

    // ****************************************************************************************
    //                                    Internal Class Methods
    // ****************************************************************************************

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // doAddExceptionString,doSetRemoveNonDigits,doClearExceptionStrings
    //
    // --- Description: 3 methods that just encapsulate the DirectIO message traffic to the Model.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    private void doAddExceptionString(String exceptionChars) throws JposException {
        if (modelHandler != null) {
            NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            NCRByteBuffer data = new NCRByteBuffer(256);
            data.addShortInteger((short) 103);
            data.addInteger(tracker.getRequestID());
            data.addString(exceptionChars);
            try {
                //Send the data to the ModelServer
                modelProxy.transmitMessage(modelHandler, data, tracker, false);
                // A nonzero reply becomes an exception through the status mapping.
                translateStatusAndThowException(tracker.getResponse());
            } catch (NCRSDException exception) {
                throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exception);
            }
        } else {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"));
        }
    } //end doAddExceptionString

    /**
     * Runs one check action and blocks until it finishes. Action 0 is begin insertion, 1 end
     * insertion, 2 begin removal and 3 end removal. The model replies twice: tracker carries the
     * immediate reply to the command, and DelayTracker carries the result once the device
     * completes. Without a model handler the call returns without sending anything.
     */
    private void doCheckAction(int action, int timeout) throws JposException {
        checkEntry(7);
        int nResponse;

        if (modelHandler != null) {
            //Create objects needed to receive response from ModelServer.
            NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            // Uses a second request ID so the completion reply can be matched apart from the
            // immediate reply. Both IDs go into the message.
            NCRSDIntegerRequestTracker DelayTracker =
                    new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            // Sized as 2 + 4 × 4 = 18 bytes: the short command followed by four integers (two
            // request IDs, the action and the timeout).
            NCRByteBuffer data = new NCRByteBuffer(18);
            int nWaitTime;
            //Add the check action command and the request IDs to the message data.
            data.addShortInteger((short) 100);
            data.addInteger(tracker.getRequestID());
            data.addInteger(DelayTracker.getRequestID());
            //Add the action specifier and time out value to the message data.
            data.addInteger(action);
            data.addInteger(timeout);
            modelProxy.trackRequest(DelayTracker);
            // DelayTracker must be added before transmitting or there is a race condition where the device completes
            // before the DelayTracker is added.
            try {
                //Send the data to the ModelServer
                modelProxy.transmitMessage(modelHandler, data, tracker, false);
                nResponse = tracker.getResponse();
            } catch (NCRSDException e) {
                // The completion reply will not be awaited after a send failure, so its tracker is
                // dropped before throwing.
                modelProxy.removeTracker(DelayTracker.getRequestID());
                //Throw exception to client.
                throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
            }
            // Only a zero immediate reply starts the wait for completion. Any other reply is
            // translated at once.
            if (nResponse == 0) {
                int nSlipTime = 0;
                int nExtraTime = 0;
                // End insertion and end removal add no settle or fixed time, so their wait equals
                // the timeout. For example, endInsertion waits 5000 ms.
                switch (action) {
                    case 0:
                        // begin insertion
                        nSlipTime = nSlipInSettleTime;
                        nExtraTime = CHECK_INSERTION_FIXED_TIME;
                        break;
                    case 2:
                        // begin removal
                        nSlipTime = nSlipOutSettleTime;
                        nExtraTime = CHECK_REMOVAL_FIXED_TIME;
                        break;
                } // end switch
                // Wait for the larger of the settle time and the application timeout, plus the fixed time.
                if (timeout == -1) {
                    // A timeout of -1 is passed to waitEvent unchanged. The settle and fixed times
                    // are not added to it.
                    nWaitTime = -1;
                } else {
                    // Example for begin insertion with a 500 ms settle time: a timeout of 1000
                    // gives 1000 + 500 = 1500 ms, and a timeout of 200 gives 500 + 500 = 1000 ms.
                    // Begin removal with timeout 0 gives 500 + 2000 = 2500 ms.
                    if (timeout > nSlipTime)
                        nWaitTime = timeout + nExtraTime;
                    else
                        nWaitTime = nSlipTime + nExtraTime;

                    //end if
                }
                //The message was sent successfully so wait for a response from the ModelServer.
                if (DelayTracker.getResponseReceivedEvent().waitEvent(nWaitTime)) {
                    //The response was received from the ModelServer before the system time out was reached.
                    //Allow base class to translate response to an exception.
                    nResponse = DelayTracker.getResponse();
                } else {
                    //The response was not received from the ModelServer before the system time out was reached.
                    //Allow base class to translate response to an exception.
                    nResponse = 112;

                    // After a timeout the completion tracker is removed here, so a later
                    // completion reply is not matched to it.
                    modelProxy.removeTracker(DelayTracker.getRequestID());
                } // end else
                // Status 112 is below 200, so a timed-out wait is translated by the base class.
                translateStatusAndThowException(nResponse);
            } // end if nResponse == 0
            else {
                // A nonzero immediate reply means no completion reply is awaited, so the
                // completion tracker is removed before the error is thrown.
                modelProxy.removeTracker(DelayTracker.getRequestID());
                translateStatusAndThowException(nResponse);
            } // end else clear error
        } // end if modelHandler != null
    } //end doCheckAction

    private void doClearExceptionStrings(boolean clearAdditional, boolean clearRemove) throws JposException {
        if (modelHandler != null) {
            try {
                NCRSDIntegerRequestTracker tracker;
                // Sized as 2 + 4 = 6 bytes for the short command and the request ID. The buffer is
                // reused for the second message.
                NCRByteBuffer data = new NCRByteBuffer(6);

                // The lists are cleared in order. A failure on the first message throws, so the
                // second message is not sent.
                if (clearAdditional) {
                    tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                    data.addShortInteger((short) 101);
                    data.addInteger(tracker.getRequestID());
                    modelProxy.transmitMessage(modelHandler, data, tracker, false);
                    translateStatusAndThowException(tracker.getResponse());
                }
                if (clearRemove) {
                    tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                    // The previous message must be purged before the buffer is reused, or the
                    // bytes would be appended after it.
                    data.purge();
                    data.addShortInteger((short) 102);
                    data.addInteger(tracker.getRequestID());
                    modelProxy.transmitMessage(modelHandler, data, tracker, false);
                    translateStatusAndThowException(tracker.getResponse());
                }
            } catch (NCRSDException exception) {
                throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exception);
            }
        } else {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"));
        }
    } //end ClearExceptionStrings

    private void doSetRemoveNonDigits(boolean a_value, boolean t_value) throws JposException {
        if (modelHandler != null) {
            try {
                //Send the A setting to the ModelServer.
                NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                // Sized as 2 + 4 + 1 = 7 bytes for the command, the request ID and the boolean.
                NCRByteBuffer data = new NCRByteBuffer(7);
                data.addShortInteger((short) 104);
                data.addInteger(tracker.getRequestID());
                data.addBoolean(a_value);
                modelProxy.transmitMessage(modelHandler, data, tracker, false);
                // If the A setting fails, this throws and the T setting is not sent.
                translateStatusAndThowException(tracker.getResponse());
                //Send the T setting to the ModelServer
                tracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                // The buffer is emptied so the T message does not carry the A message's bytes.
                data.purge();
                data.addShortInteger((short) 105);
                data.addInteger(tracker.getRequestID());
                data.addBoolean(t_value);
                modelProxy.transmitMessage(modelHandler, data, tracker, false);
                translateStatusAndThowException(tracker.getResponse());
            } catch (NCRSDException exception) {
                throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exception);
            }
        } else {
            throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"));
        }
    } //end doSetRemoveNonDigits

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // handleMICRData
    //
    // --- Description: Handle a MICR message.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    private void handleMICRData(NCRByteBuffer messageData, int[] nParmPos) {
        // Fields are read from the message in a fixed order: raw MICR data, account, amount, bank,
        // EPC, serial and transit as strings, then check type and country code as integers. Any
        // read failure drops the whole message and queues no event.
        try {
            // Create MICRDataEvent
            MICRDataEvent dataEvent = new MICRDataEvent(messageData.getString(nParmPos));

            // Set other values into MicrDataEvent
            dataEvent.setAccountNumber(messageData.getString(nParmPos));
            dataEvent.setAmount(messageData.getString(nParmPos));
            dataEvent.setBankNumber(messageData.getString(nParmPos));
            dataEvent.setEPC(messageData.getString(nParmPos));
            dataEvent.setSerialNumber(messageData.getString(nParmPos));
            dataEvent.setTransitNumber(messageData.getString(nParmPos));
            dataEvent.setCheckType(messageData.getInteger(nParmPos));
            dataEvent.setCountryCode(messageData.getInteger(nParmPos));

            // Create the JavaPOSDataEvent and queue it.
            eventManager.enqueueEvent(new JavaPOSDataEvent(JposConst.JPOS_SUCCESS, dataEvent));
        } // end try
        catch (Exception e) {
            // Malformed messages are ignored.
        } // end catch
    }

    // <JavaPOSDoc>
    //-------------------------------------------------------------------------
    // handleMICRError
    //
    // --- Description: Handle a MICR error.
    //-------------------------------------------------------------------------
    // </JavaPOSDoc>
    private void handleMICRError(NCRByteBuffer messageData, int[] nParmPos) {
        // Any exception while parsing or queuing drops the error message without changing state or
        // queuing events.
        try {
            // Get response from message data.
            int nResponse = messageData.getInteger(nParmPos);
            // get and see if we have extra data.
            boolean bExtraData = messageData.getBoolean(nParmPos);
            // The extra check fields are read only when the flag is set. Their order matches
            // handleMICRData.
            MICRDataEvent dataEvent = null;

            // Create MICRDataEvent
            if (bExtraData) {
                dataEvent = new MICRDataEvent(messageData.getString(nParmPos));

                // Set other values into MicrDataEvent
                dataEvent.setAccountNumber(messageData.getString(nParmPos));
                dataEvent.setAmount(messageData.getString(nParmPos));
                dataEvent.setBankNumber(messageData.getString(nParmPos));
                dataEvent.setEPC(messageData.getString(nParmPos));
                dataEvent.setSerialNumber(messageData.getString(nParmPos));
                dataEvent.setTransitNumber(messageData.getString(nParmPos));
                dataEvent.setCheckType(messageData.getInteger(nParmPos));
                dataEvent.setCountryCode(messageData.getInteger(nParmPos));
            } // end if bExtraData
            // Translate the error into JPOS values so we don't have to do it in 2 places.
            int ErrorCode = 0;
            int ErrorCodeExtended = 0;
            try {
                // Reuses the status mapping by letting it throw and keeping only its codes. A
                // status that maps to no exception leaves both codes at 0.
                translateStatusAndThowException(nResponse);
            } catch (JposException exception) {
                ErrorCode = exception.getErrorCode();
                ErrorCodeExtended = exception.getErrorCodeExtended();
            }
            // Set Service Error State
            nState = JposConst.JPOS_S_ERROR;

            // block events.
            eventManager.setEventsSuspended(true);
            // If data events are still queued, an input-data error with continue-input is queued
            // first. fireErrorEvent then keeps the queued data for that error.
            if (eventManager.getNumberOfQueuedDataEvents() > 0) {
                // Data events are still queued, so first report the error for the queued input data.
                int responseCode = JposConst.JPOS_ER_CONTINUEINPUT;
                JavaPOSErrorEvent event = new JavaPOSErrorEvent(ErrorCode, ErrorCodeExtended, JposConst.JPOS_EL_INPUT_DATA,
                        responseCode);
                eventManager.enqueueErrorEvent(event);
            }
            // Create the JavaPOSErrorEvent for the input error and queue it.
            JavaPOSErrorEvent event = new JavaPOSErrorEvent(ErrorCode, ErrorCodeExtended, JposConst.JPOS_EL_INPUT,
                    JposConst.JPOS_ER_CLEAR);
            // dataEvent is null when the message carried no extra data. fireErrorEvent then clears
            // the current data.
            event.setAssociatedData(dataEvent);
            eventManager.enqueueErrorEvent(event);

            // Unblock events.
            eventManager.setEventsSuspended(false);
        } // end try
        catch (Exception e) {
            // Malformed messages are ignored.
        } // end catch
    } // end handleMICRError

    private void validateIntArray(int[] nParmPos) throws JposException {
        // Rejects a null or empty array before pData[0] is read.
        if ((nParmPos == null) || (nParmPos.length < 1)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, micrResources.getString("EmptyArray"));
        }

    }

    private void validateStringHasData(String stringData) throws JposException {
        // Rejects null and empty strings with JPOS_E_ILLEGAL.
        if ((stringData == null) || (stringData.length() == 0)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, micrResources.getString("EmptyString"));
        }
    }
    

}
