package com.norsarel.retail.jpos.services.pinpad;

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
import jpos.services.PINPadService110;

/**
 * JavaPOS device service implementation for the PINPadService110 interface.
 */
public class PINPadService extends ANCRExclusiveService implements PINPadService110
{
    // English (US) language attribute
    public static final String LANG_ENGLISH_US = "EN,US";

    private static final String DEVICE_CATEGORY = "PINPad";

    // Instance variables
    private boolean         bBeginEFTTransaction;
    private PINPadDataEvent currentDataEvent;
    /**
     * These one-byte arrays are what the getters return until initializeService or
     * endEFTTransaction replaces them.
     */
    private byte[]          track1Data = new byte[1];
    private byte[]          track2Data = new byte[1];
    private byte[]          track3Data = new byte[1];
    private byte[]          track4Data = new byte[1];
    private ResourceBundle  ppResources;

    /**
     * PINPadService instance constructor.
     */
    public PINPadService()
    {
        super();

        sDeviceServiceDescription = strResources.getString("SignatureCaptureDesc");

        // version
        nDeviceServiceVersion = 1010000; //JavaPOS 1.10
        try
        {
            // loading PIN pad resources bundle
            ppResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.PINPadServiceResources", Locale.getDefault());
        }
        catch (MissingResourceException mre)
        {
            //ignore if we can't find a resource bundle
        }

        // setting default property values
        resetProperties(3);

    }

    //// JavaPOS PINPADDevice interface implementation
    /**
     * Indicates the display capability of the PIN Pad.
     *
     * @return display capability code
     * @throws jpos.JposException
     */
    public int getCapDisplay() throws JposException
    {
        checkEntry(1);

        return 2;
    }


    /**
     * Indicates whether the PIN Pad has a keyboard.
     *
     * @return always false
     * @throws jpos.JposException
     */
    public boolean getCapKeyboard() throws JposException
    {
        checkEntry(1);

        return false;
    }


    /**
     * Indicates which languages are supported.
     *
     * @return language capability code
     * @throws JposException
     */
    public int getCapLanguage() throws JposException
    {
        checkEntry(1);

        return 2;
    }


    /**
     * Indicates whether the PIN Pad is able to compute MACs(Message Authentication Codes)
     *
     * @return always false
     * @throws JposException
     */
    public boolean getCapMACCalculation() throws JposException
    {
        checkEntry(1);

        return false;
    }


    /**
     * Indicates whether the PIN Pad is able to emit tones (beeps)
     *
     * @return always false
     * @throws JposException
     */
    public boolean getCapTone() throws JposException
    {
        checkEntry(1);

        return false;
    }


    /**
     * Account number.
     *
     * @return accountNumber  string
     * @throws JposException
     */
    public String getAccountNumber() throws JposException
    {
        checkEntry(1);

        return getStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_ACCOUNT_NUMBER);
    }

    /**
     * Account number. Cannot be changed while an EFT transaction is in progress.
     *
     * @param accountNumber string
     * @throws JposException
     */
    public void setAccountNumber(String accountNumber) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        setStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_ACCOUNT_NUMBER, accountNumber);
    }


    /**
     * The AdditionalSecurityInformation property indicates additional security information
     * delivered with the last data event. An empty string is returned if there is none.
     *
     * @return additionalSecurityInformation string
     * @throws JposException
     */
    public String getAdditionalSecurityInformation() throws JposException
    {
        checkEntry(1);

        // This returns "" before the first data event and after clearInput, clearInputProperties
        // or a level 3 reset.
        if (currentDataEvent == null)
        {
            return "";
        }
        return currentDataEvent.getAdditionalSecurityInformation();
    }


    /**
     * Transaction amount.
     *
     * @return amount long
     * @throws JposException
     */
    public long getAmount() throws JposException
    {
        checkEntry(1);

        // The amount is stored as text. If the stored text is not a decimal long, Long.parseLong
        // throws an unchecked NumberFormatException rather than a JposException.
        return Long.parseLong(getStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_AMOUNT));
    }


    /**
     * Transaction amount. Cannot be changed while an EFT transaction is in progress.
     *
     * @param amount long
     * @throws JposException
     */
    public void setAmount(long amount) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
              throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // The value is stored in decimal text, e.g. 1250 becomes "1250" and -5 becomes "-5".
        setStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_AMOUNT, amount + "");
    }


    /**
     * Indicates a list of available languages.
     *
     * @return availableLanguages String
     * @throws JposException
     */
    public String getAvailableLanguagesList() throws JposException
    {
        checkEntry(1);

        return LANG_ENGLISH_US;
    }

    /**
     * Indicates a list of available prompts.
     *
     * @return availablePrompts String
     * @throws JposException
     */
    public String getAvailablePromptsList() throws JposException
    {
        checkEntry(1);

        return "1";
    }


    /**
     * Indicates the number of queued DataEvents.
     *
     * @return data count int
     * @throws JposException
     */
    public int getDataCount() throws JposException
    {
        checkEntry(1);

        int bValue = 0;

        return eventManager.getNumberOfQueuedDataEvents();

    }


    /**
     * Indicates whether data events are enabled.
     *
     * @return true if data events are enabled
     * @throws JposException
     */
    public boolean getDataEventEnabled() throws JposException
    {
        checkEntry(1);

        return eventManager.areDataEventsEnabled();
    }


    /**
     * @param dataEventEnabled true to enable data events
     * @throws JposException
     */
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
    {
        checkEntry(1);

        eventManager.setDataEventsEnabled(dataEventEnabled);
    }


    /**
     * The encrypted PIN delivered with the last data event. An empty string is returned if there is none.
     *
     * @return encryptedPIN string
     * @throws JposException
     */
    public String getEncryptedPIN() throws JposException
    {
        checkEntry(1);

        if (currentDataEvent == null)
        {
            return "";
        }
        return currentDataEvent.getEncryptedPIN();
    }


    /**
     * Maximum PIN length.
     *
     * @return maximumPINLength int
     * @throws JposException
     */
    public int getMaximumPINLength() throws JposException
    {
        checkEntry(1);

        return getNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_MAX_PIN_LENGTH);
    }


    /**
     * Maximum PIN length. Cannot be changed while PIN entry is enabled.
     *
     * @param maximumPINLength int
     * @throws JposException
     */
    public void setMaximumPINLength(int maximumPINLength) throws JposException
    {
        checkEntry(1);

        // These setters are blocked by PIN entry being enabled, not by an open transaction.
        // Neither setter compares the minimum against the maximum.
        if (getPINEntryEnabled())
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        setNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_MAX_PIN_LENGTH, maximumPINLength);
    }


    /**
     * Merchant identification.
     *
     * @return merchantID string
     * @throws JposException
     */
    public String getMerchantID() throws JposException
    {
        checkEntry(1);

        return getStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_MERCHANT_ID);
    }

    /**
     * Merchant identification. Cannot be changed while an EFT transaction is in progress.
     *
     * @param merchantID string
     * @throws JposException
     */
    public void setMerchantID(String merchantID) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        setStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_MERCHANT_ID, merchantID);
    }

    /**
     * Minimum PIN length.
     *
     * @return minimumPINLength int
     * @throws JposException
     */
    public int getMinimumPINLength() throws JposException
    {
        checkEntry(1);

        return getNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_MIN_PIN_LENGTH);
    }


    /**
     * Minimum PIN length. Cannot be changed while PIN entry is enabled.
     *
     * @param minimumPINLength int
     * @throws JposException
     */
    public void setMinimumPINLength(int minimumPINLength) throws JposException
    {
        checkEntry(1);

        if (getPINEntryEnabled())
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        setNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_MIN_PIN_LENGTH,minimumPINLength);
    }

    /**
     * Indicates whether PIN entry is currently enabled.
     *
     * @return true if PIN entry is enabled
     * @throws JposException
     */
    public boolean getPINEntryEnabled() throws JposException
    {
        checkEntry(1);

        int value = getNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_PIN_ENTRY_ENABLED);

        // Any nonzero value counts as enabled.
        return ((value == 0)?false:true);
    }


    /**
     * The prompt indicator to be used by default. Always 1.
     *
     * @return prompt	int
     * @throws JposException
     */
    public int getPrompt() throws JposException
    {
        checkEntry(1);

        return 1;
    }


    /**
     * The default prompt cannot be modified.
     *
     * @param prompt int
     * @throws JposException always
     */
    public void setPrompt(int prompt) throws JposException
    {
        checkEntry(1);

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"Service does not allow default prompt to be modified.");
    }


    /**
     * Prompt language. Always "1".
     *
     * @return promptLanguage String
     * @throws JposException
     */
    public String getPromptLanguage() throws JposException
    {
        checkEntry(1);

        return "1";
    }


    /**
     * The default prompt language cannot be modified.
     *
     * @param promptLanguage String
     * @throws JposException always
     */
    public void setPromptLanguage(String promptLanguage) throws JposException
    {
        checkEntry(1);

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"Service does not allow default prompt language to be modified.");
    }


    /**
     * Terminal identification for EFT transactions.
     *
     * @return terminalID String
     * @throws JposException
     */
    public String getTerminalID() throws JposException
    {
        checkEntry(1);

        return getStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_TERMINAL_ID);
    }


    /**
     * Terminal identification for EFT transactions. Cannot be changed while an EFT transaction is in progress.
     *
     * @param terminalID String
     * @throws JposException
     */
    public void setTerminalID(String terminalID) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        setStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_TERMINAL_ID, terminalID);

    }


    /**
     * Track 1 data.
     *
     * @return track1Data byte[]
     * @throws JposException
     */
    public byte[] getTrack1Data() throws JposException
    {
        checkEntry(1);

        // The stored array itself is returned, not a copy. The setters likewise keep the caller's
        // reference, and null is accepted and returned as is.
        return track1Data;
    }


    /**
     * Track 1 data. Cannot be changed while an EFT transaction is in progress.
     *
     * @param track1Data byte[]
     * @throws JposException
     */
    public void setTrack1Data(byte[] track1Data) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.track1Data = track1Data;
    }


    /**
     * Track 2 data.
     *
     * @return track2Data byte[]
     * @throws JposException
     */
    public byte[] getTrack2Data() throws JposException
    {
        checkEntry(1);

        return track2Data;
    }


    /**
     * Track 2 data. Cannot be changed while an EFT transaction is in progress.
     *
     * @param track2Data byte[]
     * @throws JposException
     */
    public void setTrack2Data(byte[] track2Data) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.track2Data = track2Data;
    }


    /**
     * Track 3 data.
     *
     * @return track3Data	byte[]
     * @throws JposException
     */
    public byte[] getTrack3Data() throws JposException
    {
        checkEntry(1);

        return track3Data;
    }


    /**
     * Track 3 data. Cannot be changed while an EFT transaction is in progress.
     *
     * @param track3Data byte[]
     * @throws JposException
     */
    public void setTrack3Data(byte[] track3Data) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.track3Data = track3Data;
    }


    /**
     * Track 4 data.
     *
     * @return track4Data	byte[]
     * @throws JposException
     */
    public byte[] getTrack4Data() throws JposException
    {
        checkEntry(1);

        return track4Data;
    }


    /**
     * Track 4 data. Cannot be changed while an EFT transaction is in progress.
     *
     * @param track4Data byte[]
     * @throws JposException
     */
    public void setTrack4Data(byte[] track4Data) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.track4Data = track4Data;
    }


    /**
     * EFT transaction type.
     *
     * @return transactionType int
     * @throws JposException
     */
    public int getTransactionType() throws JposException
    {
        checkEntry(1);

        return this.getNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_TRANSACTION_TYPE);
    }


    /**
     * EFT transaction type. Only the values 1 to 5 are accepted, and it cannot be changed
     * while an EFT transaction is in progress.
     *
     * @param transactionType int
     * @throws JposException
     */
    public void setTransactionType(int transactionType) throws JposException
    {
        checkEntry(1);

        if (bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // The transaction check comes first, so during a transaction even a value from 1 to 5 is
        // rejected with the same JPOS_E_ILLEGAL.
        if ((transactionType != 5) &&
            (transactionType != 2) &&
            (transactionType != 1) &&
            (transactionType != 3) &&
            (transactionType != 4))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }


        setNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_TRANSACTION_TYPE, transactionType);
    }


    //// Base service overrides

    /**
     * Custom initialization routine, called by the base class's open() method after the default initialization has completed.
     *
     * @throws jpos.JposException
     */
    protected void initializeService() throws JposException
    {
        // Each open clears the transaction flag, the last data event and the track data, so
        // nothing from an earlier session carries over.
        currentDataEvent = null;
        bBeginEFTTransaction = false;

        // Fresh empty arrays replace the one-byte arrays the fields start with.
        track1Data = (new String("")).getBytes();
        track2Data = (new String("")).getBytes();
        track3Data = (new String("")).getBytes();
        track4Data = (new String("")).getBytes();

    }

    //// JavaPOS methods

    /**
     * Begins an EFT transaction. Only the "DUKPT" PIN pad system is supported.
     *
     * @param pinPadSystem String name of the PIN pad system
     * @param transactionHost int stored as the transaction host property
     * @throws jpos.JposException
     */
    public void beginEFTTransaction(String pinPadSystem, int transactionHost) throws JposException
    {
        checkEntry(7);

        // The comparison ignores case, and the caller's spelling is what gets stored. A null
        // pinPadSystem throws NullPointerException here, not a JposException.
        if (!pinPadSystem.equalsIgnoreCase("DUKPT"))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL
                   ,"Specified PIN Pad System ("+pinPadSystem+")"+"is not supported by this device service.");
        }

        setStringProperty(INCRPINPadModelLayerConst.STR_PROP_ID_PINPAD_SYSTEM, pinPadSystem);
        setNumericProperty(INCRPINPadModelLayerConst.NUM_PROP_ID_TRANSACTION_HOST, transactionHost);

        // The flag is set only after both properties are stored. From here until endEFTTransaction
        // clears it, the account, amount, merchant, terminal, track and transaction type setters
        // throw JPOS_E_ILLEGAL.
        bBeginEFTTransaction = true;

    }

    /**
     * Clears the current data, the queued data events and requests the model layer to clear its input.
     *
     * @throws jpos.JposException
     */
    public void clearInput() throws JposException
    {
        checkEntry(3);

        // Local state is cleared before the model layer is contacted. The last data event and the
        // queued events are gone even when there is no model handler or the send fails.
        currentDataEvent = null;
        eventManager.removeDataEvents();

        synchronized (lock)
        {
            if (modelHandler == null)
            {
                return;
            }
            else
            {
                // preparing CLEAR_INPUT message
                NCRByteBuffer buffer = new NCRByteBuffer(2 + 4);
                NCRSDIntegerRequestTracker requestTracker =
                        new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                // ID 10 is written directly and does not appear among the message IDs in
                // INCRPINPadModelLayerConst.
                buffer.addShortInteger((short) 10);
                buffer.addInteger(requestTracker.getRequestID());

                //transmitting message with immediate response
                try
                {
                    modelProxy.transmitMessage(modelHandler, buffer, requestTracker, false);
                    int activationStatus = requestTracker.getResponse();

                    if (activationStatus != JposConst.JPOS_SUCCESS)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException exp)
                {
                        throw new JposException(111, strResources.getString("CommunicationsFailure"), exp);
                }
            }
        }
    }


    /**
     * Clears the data of the last data event.
     *
     * @throws jpos.JposException
     */
    public void clearInputProperties() throws JposException
    {
        checkEntry(3);
        synchronized (lock)
        {
            currentDataEvent = null;
        }
    }


    /**
     * MAC calculation is not supported by this device service.
     *
     * @param data string		Base64 encoded string, which specifies the message data
     * @param mac  string[]	Message Authentication Code (MAC computation return parameter
     * @throws jpos.JposException always
     */
    public void computeMAC(String data, String[] mac) throws JposException
    {
        checkEntry(7);

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"MAC calculation is not supported by this device service.");
    }


    /**
     * This method enables the PIN entry and waits for the model layer to complete the request.
     *
     * @throws jpos.JposException
     */
    public void enablePINEntry() throws JposException
    {
        checkEntry(7);

        if (!bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        synchronized (lock)
        {
            // Without a model handler this returns normally and nothing is enabled, even though a
            // transaction has begun.
            if (modelHandler == null)
            {
                return;
            }
            else
            {
                // preparing ENABLE_PIN_ENTRY message
                NCRSDIntegerRequestTracker requestTracker =
                        new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRSDIntegerRequestTracker responseTracker =
                        new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                // 2 + 8 = 10 bytes: a short message ID followed by two 4-byte request IDs, one for
                // the immediate activation status and one for the later completion.
                NCRByteBuffer buffer =
                        new NCRByteBuffer(2 + 8);

                buffer.addShortInteger(INCRPINPadModelLayerConst.MESSAGE_ID_DO_ENABLE_PIN_ENTRY);
                buffer.addInteger(requestTracker.getRequestID());
                buffer.addInteger(responseTracker.getRequestID());

                // The response tracker is registered before the message is sent, so a completion
                // that arrives before waitEvent is called can still be matched. Each path below
                // that gives up on the response removes it again.
                modelProxy.trackRequest(responseTracker);

                //transmitting message with immediate response
                try
                {
                    modelProxy.transmitMessage(modelHandler, buffer, requestTracker, false);
                    // The immediate status only says whether the model layer accepted the request.
                    // The completion arrives separately on responseTracker.
                    int activationStatus = requestTracker.getResponse();

                    if (activationStatus == JposConst.JPOS_SUCCESS)
                    {
                        int responseStatus;

                        // waiting for the delivery of the response
                        if (responseTracker.getResponseReceivedEvent().waitEvent(-1L))
                        {
                            responseStatus = responseTracker.getResponse();
                        }
                        else
                        {
                            // timeout
                            responseStatus = 112;
                            // No response was delivered, so the tracker registered before sending
                            // is dropped.
                            modelProxy.removeTracker(responseTracker.getRequestID());
                        }

                        translateStatusAndThowException(responseStatus);
                    }
                    else
                    {
                        // removing tracker
                        modelProxy.removeTracker(responseTracker.getRequestID());

                        // failure happened on the activation side.
                        translateStatusAndThowException(activationStatus);
                    }
                }
                catch (NCRSDException exp)
                {
                    // The response tracker is removed before rethrowing, so a failed send leaves
                    // no registered tracker behind.
                    modelProxy.removeTracker(responseTracker.getRequestID());
                    throw new JposException(111, strResources.getString("CommunicationsFailure"), exp);
                }
            }
        }
    }

    /**
     * Terminates the current EFT transaction and clears the track data.
     *
     * @param terminationReason int reason for the termination
     * @throws jpos.JposException
     */
    public void endEFTTransaction(int terminationReason) throws JposException
    {
        checkEntry(7);

        if (!bBeginEFTTransaction)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // This uses the same two-tracker exchange as enablePINEntry, with the end-transaction
        // message ID.
        synchronized (lock)
        {

            if (modelHandler != null)
            {
                // preparing END_EFT_TRANSACTION message
                NCRSDIntegerRequestTracker requestTracker =
                        new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRSDIntegerRequestTracker responseTracker =
                        new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRByteBuffer buffer =
                        new NCRByteBuffer(2 + 8);

                buffer.addShortInteger(INCRPINPadModelLayerConst.MESSAGE_ID_DO_END_EFT_TRANSACTION);
                buffer.addInteger(requestTracker.getRequestID());
                buffer.addInteger(responseTracker.getRequestID());

                modelProxy.trackRequest(responseTracker);

                //transmitting message with immediate response
                try
                {
                    modelProxy.transmitMessage(modelHandler, buffer, requestTracker, false);
                    int activationStatus = requestTracker.getResponse();

                    if (activationStatus == JposConst.JPOS_SUCCESS)
                    {
                        int responseStatus;

                        // waiting for the delivery of the response
                        if (responseTracker.getResponseReceivedEvent().waitEvent(-1L))
                        {
                            responseStatus = responseTracker.getResponse();
                        }
                        else
                        {
                            // timeout
                            responseStatus = 112;
                            modelProxy.removeTracker(responseTracker.getRequestID());
                        }

                        translateStatusAndThowException(responseStatus);
                    }
                    else
                    {
                        // removing tracker
                        modelProxy.removeTracker(responseTracker.getRequestID());

                        // failure happened on the activation side.
                        translateStatusAndThowException(activationStatus);
                    }
                }
                catch (NCRSDException exp)
                {
                    modelProxy.removeTracker(responseTracker.getRequestID());
                    throw new JposException(111, strResources.getString("CommunicationsFailure"), exp);
                }
            }
        }
        // cleaning our properties
        bBeginEFTTransaction = false;

        // This point is reached only when nothing above threw. After a model layer failure or a
        // communications error, the transaction flag stays set and the track data stays in place.
        // With no model handler, the state is reset without contacting the device.
        track1Data = (new String("")).getBytes();
        track2Data = (new String("")).getBytes();
        track3Data = (new String("")).getBytes();
        track4Data = (new String("")).getBytes();

    }




    /**
     * Default reset properties implementation.
     *
     * @param resetLevel specifies the reset level for the properties.
     */
    protected void resetProperties(int resetLevel)
    {
        super.resetProperties(resetLevel);

        // Only level 3 drops the last data event. The constructor calls this with 3 as its last
        // step.
        if (resetLevel == 3)
        {
            currentDataEvent = null;
        }
    }



    /**
     * Enables/disables the device service.
     * <p/>
     * A running EFT transaction is ended before the device is disabled.
     *
     * @param deviceEnabled true if the device is being enabled, false if being disabled.
     * @throws jpos.JposException
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException
    {
        // Disabling during a transaction ends it first. If endEFTTransaction throws,
        // super.setDeviceEnabled is never reached and the device stays enabled.
        if ((bBeginEFTTransaction) && (!deviceEnabled))
        {
            endEFTTransaction(1);
        }

        super.setDeviceEnabled(deviceEnabled);
    }



    /**
     * Key update is not supported by this device service.
     *
     * @param keyIndex int
     * @param newKey   string		Base64 encoded String, which specifies the Data Encryption Key (DEK).
     * @throws JposException always
     */
    public void updateKey(int keyIndex, String newKey) throws JposException
    {
        checkEntry(7);

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"Update key is not supported by this device service.");
    }


    /**
     * MAC verification is not supported by this device service.
     *
     * @param mac string		Base64 encoded String, which specifies the Message Authentication Code.
     * @throws JposException always
     */
    public void verifyMAC(String mac) throws JposException
    {
        checkEntry(7);

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"Verify MAC is not supported by this device service.");
    }



    //// ANCRExclusiveService implementation

    /**
     * Basic "device category" implementation.
     *
     * @return device category name.
     */
    public String getDeviceCategory()
    {
        return DEVICE_CATEGORY;
    }



    /**
     * Model layer interface major version number.
     * This property is used to indicate any upgrades to the protocol or connection agreement.
     */
    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        return INCRPINPadModelLayerConst.PROTOCOL_MAJOR_VERSION;
    }




    /**
     * Model layer interface minor version number.
     * This property is used to indicate any upgrades to the protocol or connection agreement.
     */
    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return INCRPINPadModelLayerConst.PROTOCOL_MINOR_VERSION;
    }



    /**
     * Returns PIN pad model layer interface name.
     *
     * @return model layer interface name
     */
    protected String getModelLayerInterface()
    {
        return INCRPINPadModelLayerConst.MODEL_LAYER_INTERFACE_NAME;
    }


    /**
     * This method will be called when message received.
     *
     * @param messageId       message identifier (name)
     * @param modelLayerBytes byte array buffer that contains serialized message data.
     * @param lengthIndexes   array of size 1 that contains index of yet unparsed "data" byte in the original byte buffer
     * @param modelLayerProxy message source connection handler
     */
    protected void processDeviceSpecificMessage(short messageId, NCRByteBuffer modelLayerBytes,
                                                int[] lengthIndexes, ANCRSDBaseConnectionHandler modelLayerProxy)
    {
        // Message IDs other than MESSAGE_ID_PINPAD_DATA are ignored without error.
        switch (messageId)
        {
            case INCRPINPadModelLayerConst.MESSAGE_ID_PINPAD_DATA:
            {
                handlePINPadData(modelLayerBytes, lengthIndexes);
                break;
            }
            default:
        }
    }

    /*
     * Parses the encrypted PIN and the additional security information and queues a data event.
     */
    private void handlePINPadData(NCRByteBuffer modelLayerBytes, int[] lengthIndexes)
    {

        // Any parse failure drops the message. No event is queued, currentDataEvent keeps its
        // previous value, and the transaction stays open.
        try
        {
            // data buffer 
            String encryptedPIN = modelLayerBytes.getString(lengthIndexes);
            // The encrypted PIN must be read before the security information. Each getString call
            // consumes from the position held in lengthIndexes, so reordering these reads would
            // swap the two values.
            String additionalSecurityInformation = modelLayerBytes.getString(lengthIndexes);

            PINPadDataEvent dataEvent = new PINPadDataEvent(additionalSecurityInformation,encryptedPIN);

            // notifying device manager
            eventManager.enqueueEvent(new JavaPOSDataEvent(0, dataEvent));
        }
        catch (Exception e)
        {
            // error is ignored
        }


    }


    /**
     * Fires a data event
     * <p/>This method is the basic point for event delivery and should be used for firing any data event.
     * The current EFT transaction is ended afterwards.
     *
     * @param dataEvent the event to be fired.
     */
    public void fireDataEvent(JavaPOSDataEvent dataEvent)
    {
        // save current PIN pad data
        currentDataEvent = (PINPadDataEvent) dataEvent.getAssociatedData();  
        // The current event is stored before listeners run, so a listener calling getEncryptedPIN
        // or getAdditionalSecurityInformation sees this event's values. The cast assumes every
        // data event carries a PINPadDataEvent; handlePINPadData is the only place shown that
        // queues one.
        super.fireDataEvent(dataEvent);

        // Every fired data event ends the EFT transaction, which also clears the track data. Any
        // exception is swallowed, including JPOS_E_ILLEGAL when no transaction is active and a
        // model layer failure, so the event is delivered whatever happens here.
        try
        {
            endEFTTransaction(1);
        }
        catch (Exception e)
        {
            // ignore
        }
    }




}
