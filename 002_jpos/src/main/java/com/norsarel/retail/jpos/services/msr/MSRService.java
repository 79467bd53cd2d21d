/*
 * Implements a JavaPOS magnetic stripe reader service on top of a device model layer. Property
 * reads and writes become numbered model properties, and commands become binary request messages
 * built in an NCRByteBuffer and matched to replies by request ID. Swipe messages from the model
 * are parsed into an NCRMSRSwipeEvent and queued as a data or error event. When that event is
 * fired, the swipe becomes currentSwipeEvent, which the card data getters read. Decode, parse and
 * tracks-to-read are cached locally and sent to the model only while claimed; queue count, state
 * and error delivery share oEELock, and device requests are serialized on the inherited lock.
 */
package com.norsarel.retail.jpos.services.msr;

import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.StringTokenizer;

import jpos.JposException;
import jpos.services.MSRService113;

/**
 * Relies on inherited members (checkEntry, the numeric and string property accessors,
 * eventManager, modelProxy, modelHandler, lock, nState, bClaimed) for entry checks, model access
 * and event queuing.
 */
public class MSRService extends ANCRExclusiveService implements MSRService113 {
    private static final String DEVICE_CATEGORY = "MSR";
    /**
     * Swipe whose data the card getters expose. It is replaced whenever a data or error event is
     * fired, and cleared by clearInputProperties and resetProperties; with no swipe the getters
     * return empty strings, empty arrays, zero or null.
     */
    private NCRMSRSwipeEvent currentSwipeEvent;
    /**
     * Kept here for the getter and also handed to the event manager, which applies it.
     */
    private boolean bAutoDisable;
    /**
     * JavaPOS ErrorReportingType: 0 reports a single card-level status, 1 packs one status per
     * track and attaches the swipe to the error event.
     */
    private int nErrorReportingType;
    /**
     * Coupled with bParseDecodeData: parsing implies decoding, so the setters keep parse true only
     * while decode is true.
     */
    private boolean bDecodeData;
    private boolean bParseDecodeData;
    /**
     * JavaPOS track bit mask; the default 7 selects tracks 1, 2 and 3.
     */
    private int nTracksToRead;
    /**
     * Decides whether track data getters and the data event's packed lengths include sentinel
     * characters; it can only be turned on when the model reports sentinel support.
     */
    private boolean bTransmitSentinels;
    /**
     * Guards the queued data count, nState and error event delivery, so readers never see the
     * queue or state midway through fireErrorEvent.
     */
    private Object oEELock;

    /**
     * Defaults match resetProperties; the version 1013000 follows the JavaPOS major*1000000 +
     * minor*1000 encoding, giving 1.13.0.
     */
    public MSRService() {
        this.bDecodeData = true;
        this.bParseDecodeData = true;
        this.nTracksToRead = 7;
        this.nErrorReportingType = 0;
        this.oEELock = new Object();
        this.sDeviceServiceDescription = this.strResources.getString("MSRDesc");
        this.nDeviceServiceVersion = 1013000;
    }

    /**
     * Boolean capabilities come from model numeric properties, where any non-zero value means
     * true.
     */
    public boolean getCapISO() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)100) != 0;
    }

    public boolean getCapJISOne() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)101) != 0;
    }

    public boolean getCapJISTwo() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)102) != 0;
    }

    public boolean getCapTransmitSentinels() throws JposException {
        this.checkEntry(1);
        return this.supportsSentinels();
    }

    /**
     * Writing tracks is not supported: this reports 0, and setTracksToWrite and writeTracks always
     * raise 106 (illegal).
     */
    public int getCapWritableTracks() throws JposException {
        this.checkEntry(1);
        return 0;
    }

    public int getCapDataEncryption() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)109);
    }

    public int getCapDeviceAuthentication() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)110);
    }

    public boolean getCapTrackDataMasking() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)111) != 0;
    }

    /**
     * Name fields come from the swipe's parsed card property map; an empty string is returned
     * before any swipe or after clearInputProperties.
     */
    public String getAccountNumber() throws JposException {
        String accountNumber = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            accountNumber = this.currentSwipeEvent.getProperty("AccountNumber");
        }

        return accountNumber;
    }

    public boolean getAutoDisable() throws JposException {
        this.checkEntry(1);
        return this.bAutoDisable;
    }

    /**
     * Forwarded to the event manager so it can disable the device after a data event.
     */
    public void setAutoDisable(boolean disable) throws JposException {
        this.checkEntry(1);
        this.bAutoDisable = disable;
        this.eventManager.setServiceAutoDisable(disable);
    }

    /**
     * Read under oEELock so the count cannot change while fireErrorEvent is purging data events.
     */
    public int getDataCount() throws JposException {
        this.checkEntry(1);
        synchronized(this.oEELock) {
            return this.eventManager.getNumberOfQueuedDataEvents();
        }
    }

    public boolean getDataEventEnabled() throws JposException {
        this.checkEntry(1);
        return this.eventManager.areDataEventsEnabled();
    }

    public void setDataEventEnabled(boolean enabled) throws JposException {
        this.checkEntry(1);
        this.eventManager.setDataEventsEnabled(enabled);
    }

    public boolean getDecodeData() throws JposException {
        this.checkEntry(1);
        return this.bDecodeData;
    }

    /**
     * Turning decode off also turns parsing off, because parsed fields need decoded data. Both
     * flags are sent only while claimed; otherwise updateModelProperties sends them later.
     */
    public void setDecodeData(boolean decode) throws JposException {
        this.checkEntry(1);
        this.bDecodeData = decode;
        if (!decode) {
            this.bParseDecodeData = false;
        }

        if (this.bClaimed) {
            this.setNumericProperty((short)103, this.bDecodeData ? 1 : 0);
            this.setNumericProperty((short)104, this.bParseDecodeData ? 1 : 0);
        }

    }

    public int getEncodingMaxLength() throws JposException {
        this.checkEntry(1);
        return 0;
    }

    public int getErrorReportingType() throws JposException {
        this.checkEntry(1);
        return this.nErrorReportingType;
    }

    /**
     * Only 0 (card) and 1 (track) are accepted; anything else raises 106 and keeps the old value.
     */
    public void setErrorReportingType(int errorReportingType) throws JposException {
        this.checkEntry(1);
        if (errorReportingType == 0 || errorReportingType == 1) {
            this.nErrorReportingType = errorReportingType;
        } else {
            throw new JposException(106);
        }
    }

    public String getExpirationDate() throws JposException {
        String expirationDate = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            expirationDate = this.currentSwipeEvent.getProperty("ExpirationDate");
        }

        return expirationDate;
    }

    public String getFirstName() throws JposException {
        String firstName = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            firstName = this.currentSwipeEvent.getProperty("FirstName");
        }

        return firstName;
    }

    public String getMiddleInitial() throws JposException {
        String middleName = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            middleName = this.currentSwipeEvent.getProperty("MiddleInitial");
        }

        return middleName;
    }

    public boolean getParseDecodeData() throws JposException {
        this.checkEntry(1);
        return this.bParseDecodeData;
    }

    /**
     * Turning parsing on forces decoding on; turning it off leaves decoding unchanged.
     */
    public void setParseDecodeData(boolean parseDecodeData) throws JposException {
        this.checkEntry(1);
        this.bParseDecodeData = parseDecodeData;
        if (parseDecodeData) {
            this.bDecodeData = true;
        }

        if (this.bClaimed) {
            this.setNumericProperty((short)103, this.bDecodeData ? 1 : 0);
            this.setNumericProperty((short)104, this.bParseDecodeData ? 1 : 0);
        }

    }

    public String getServiceCode() throws JposException {
        String serviceCode = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            serviceCode = this.currentSwipeEvent.getProperty("ServiceCode");
        }

        return serviceCode;
    }

    /**
     * Skips checkEntry, so state can be read in any condition, and reads under oEELock to stay
     * consistent with fireErrorEvent.
     */
    public int getState() throws JposException {
        synchronized(this.oEELock) {
            return this.nState;
        }
    }

    public String getSuffix() throws JposException {
        String suffix = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            suffix = this.currentSwipeEvent.getProperty("Suffix");
        }

        return suffix;
    }

    public String getSurname() throws JposException {
        String surname = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            surname = this.currentSwipeEvent.getProperty("Surname");
        }

        return surname;
    }

    public String getTitle() throws JposException {
        String title = "";
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            title = this.currentSwipeEvent.getProperty("Title");
        }

        return title;
    }

    /**
     * Track getters use zero-based indexes (0 for track 1) and honour bTransmitSentinels at read
     * time; before any swipe they return an empty array.
     */
    public byte[] getTrack1Data() throws JposException {
        byte[] track1 = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            track1 = this.currentSwipeEvent.getTrackData(0, this.bTransmitSentinels);
        }

        return track1;
    }

    /**
     * Discretionary data exists only for indexes 0 and 1, matching the two blocks handleSwipeEvent
     * reads.
     */
    public byte[] getTrack1DiscretionaryData() throws JposException {
        byte[] trackDiscData = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            trackDiscData = this.currentSwipeEvent.getTrackDiscretionaryData(0);
        }

        return trackDiscData;
    }

    public byte[] getTrack2Data() throws JposException {
        byte[] track2 = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            track2 = this.currentSwipeEvent.getTrackData(1, this.bTransmitSentinels);
        }

        return track2;
    }

    public byte[] getTrack2DiscretionaryData() throws JposException {
        byte[] trackDiscData = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            trackDiscData = this.currentSwipeEvent.getTrackDiscretionaryData(1);
        }

        return trackDiscData;
    }

    public byte[] getTrack3Data() throws JposException {
        byte[] track3 = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            track3 = this.currentSwipeEvent.getTrackData(2, this.bTransmitSentinels);
        }

        return track3;
    }

    public byte[] getTrack4Data() throws JposException {
        byte[] track4 = new byte[0];
        this.checkEntry(1);
        if (null != this.currentSwipeEvent) {
            track4 = this.currentSwipeEvent.getTrackData(3, this.bTransmitSentinels);
        }

        return track4;
    }

    public int getTracksToRead() throws JposException {
        this.checkEntry(1);
        return this.nTracksToRead;
    }

    public int getTracksToWrite() throws JposException {
        this.checkEntry(1);
        return 0;
    }

    /**
     * The mask is stored without range checks and sent to the model only while claimed.
     */
    public void setTracksToRead(int tracks) throws JposException {
        this.checkEntry(1);
        this.nTracksToRead = tracks;
        if (this.bClaimed) {
            this.setNumericProperty((short)105, this.nTracksToRead);
        }

    }

    public void setTracksToWrite(int tracksToWrite) throws JposException {
        this.checkEntry(1);
        throw new JposException(106);
    }

    public boolean getTransmitSentinels() throws JposException {
        this.checkEntry(1);
        return this.bTransmitSentinels;
    }

    /**
     * Raises 106 when the model lacks sentinel support, including when the support property cannot
     * be read.
     */
    public void setTransmitSentinels(boolean bTransmitSentinels) throws JposException {
        this.checkEntry(1);
        if (this.supportsSentinels()) {
            this.bTransmitSentinels = bTransmitSentinels;
        } else {
            throw new JposException(106);
        }
    }

    public String getCapCardAuthentication() throws JposException {
        this.checkEntry(1);
        return this.getStringProperty((short)101);
    }

    /**
     * Unlike the plain track getters, this and the encrypted data getters return null rather than
     * an empty array when no swipe is held.
     */
    public byte[] getAdditionalSecurityInformation() throws JposException {
        this.checkEntry(1);
        byte[] additionalData = null;
        if (null != this.currentSwipeEvent) {
            additionalData = this.currentSwipeEvent.getAdditionalSecurityInfo();
        }

        return additionalData;
    }

    public byte[] getCardAuthenticationData() throws JposException {
        this.checkEntry(1);
        byte[] authenticationData = null;
        if (null != this.currentSwipeEvent) {
            authenticationData = this.currentSwipeEvent.getCardAuthenticationData();
        }

        return authenticationData;
    }

    /**
     * Uses the array length of the card authentication data; if the swipe stored none, reading
     * length fails.
     */
    public int getCardAuthenticationDataLength() throws JposException {
        this.checkEntry(1);
        int length = 0;
        if (null != this.currentSwipeEvent) {
            length = this.currentSwipeEvent.getCardAuthenticationData().length;
        }

        return length;
    }

    public String getCardType() throws JposException {
        this.checkEntry(1);
        String type = "";
        if (null != this.currentSwipeEvent) {
            type = this.currentSwipeEvent.getCardType();
        }

        return type;
    }

    public String getCardPropertyList() throws JposException {
        this.checkEntry(1);
        String propertyList = "";
        if (null != this.currentSwipeEvent) {
            propertyList = this.currentSwipeEvent.getCardPropertyList();
        }

        return propertyList;
    }

    public String getCardTypeList() throws JposException {
        this.checkEntry(1);
        return this.getStringProperty((short)103);
    }

    public int getDataEncryptionAlgorithm() throws JposException {
        this.checkEntry(3);
        return this.getNumericProperty((short)106);
    }

    /**
     * Allowed only while the device is disabled; when enabled the request raises 106 and the model
     * is not touched.
     */
    public void setDataEncryptionAlgorithm(int dataEncryptionAlgorithm) throws JposException {
        this.checkEntry(3);
        if (!this.bDeviceEnabled) {
            this.setNumericProperty((short)106, dataEncryptionAlgorithm);
        } else {
            throw new JposException(106);
        }
    }

    public boolean getDeviceAuthenticated() throws JposException {
        this.checkEntry(7);
        return this.getNumericProperty((short)107) != 0;
    }

    public int getDeviceAuthenticationProtocol() throws JposException {
        this.checkEntry(1);
        return this.getNumericProperty((short)108);
    }

    public byte[] getTrack1EncryptedData() throws JposException {
        this.checkEntry(1);
        byte[] track1Data = null;
        if (null != this.currentSwipeEvent) {
            track1Data = this.currentSwipeEvent.getTrackEncryptedData(0);
        }

        return track1Data;
    }

    /**
     * Returns the length field sent separately by the model for each track, not the size of the
     * encrypted byte array.
     */
    public int getTrack1EncryptedDataLength() throws JposException {
        this.checkEntry(1);
        int length = 0;
        if (null != this.currentSwipeEvent) {
            length = this.currentSwipeEvent.getTrackEncryptedDataLength(0);
        }

        return length;
    }

    public byte[] getTrack2EncryptedData() throws JposException {
        this.checkEntry(1);
        byte[] track2Data = null;
        if (null != this.currentSwipeEvent) {
            track2Data = this.currentSwipeEvent.getTrackEncryptedData(1);
        }

        return track2Data;
    }

    public int getTrack2EncryptedDataLength() throws JposException {
        this.checkEntry(1);
        int length = 0;
        if (null != this.currentSwipeEvent) {
            length = this.currentSwipeEvent.getTrackEncryptedDataLength(1);
        }

        return length;
    }

    public byte[] getTrack3EncryptedData() throws JposException {
        this.checkEntry(1);
        byte[] track3Data = null;
        if (null != this.currentSwipeEvent) {
            track3Data = this.currentSwipeEvent.getTrackEncryptedData(2);
        }

        return track3Data;
    }

    public int getTrack3EncryptedDataLength() throws JposException {
        this.checkEntry(1);
        int length = 0;
        if (null != this.currentSwipeEvent) {
            length = this.currentSwipeEvent.getTrackEncryptedDataLength(2);
        }

        return length;
    }

    public byte[] getTrack4EncryptedData() throws JposException {
        this.checkEntry(1);
        byte[] track4Data = null;
        if (null != this.currentSwipeEvent) {
            track4Data = this.currentSwipeEvent.getTrackEncryptedData(3);
        }

        return track4Data;
    }

    public int getTrack4EncryptedDataLength() throws JposException {
        this.checkEntry(1);
        int length = 0;
        if (null != this.currentSwipeEvent) {
            length = this.currentSwipeEvent.getTrackEncryptedDataLength(3);
        }

        return length;
    }

    public String getWriteCardType() throws JposException {
        this.checkEntry(1);
        return this.getStringProperty((short)104);
    }

    /**
     * Passed straight to model string property 104 with no local validation.
     */
    public void setWriteCardType(String writeCardType) throws JposException {
        this.checkEntry(1);
        this.setStringProperty((short)104, writeCardType);
    }

    /**
     * Queued data events are dropped first. Then, if a model connection exists, a 6-byte request
     * (2-byte command 10 plus 4-byte request ID) asks the device to flush. The service returns to
     * idle (2) only if that succeeds.
     */
    public void clearInput() throws JposException {
        this.checkEntry(3);
        this.eventManager.removeDataEvents();
        synchronized(this.lock) {
            if (null != this.modelHandler) {
                NCRByteBuffer messageBuffer = new NCRByteBuffer(6);
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(this.modelProxy.getNextRequestID());
                messageBuffer.addShortInteger((short)10);
                messageBuffer.addInteger(requestTracker.getRequestID());

                try {
                    this.modelProxy.transmitMessage(this.modelHandler, messageBuffer, requestTracker, false);
                    // Any non-zero reply from the model is reported as 111 (failure).
                    if (0 != requestTracker.getResponse()) {
                        throw new JposException(111);
                    }
                } catch (NCRSDException e) {
                    // Transport errors also become 111, with the cause attached.
                    throw new JposException(111, this.strResources.getString("CommunicationsFailure"), e);
                }
            }
        }

        this.nState = 2;
    }

    /**
     * Clears only the cached swipe under the device lock; queued events are left alone.
     */
    public void clearInputProperties() throws JposException {
        this.checkEntry(3);
        synchronized(this.lock) {
            this.currentSwipeEvent = null;
        }

    }

    public void writeTracks(byte[][] data, int tracks) throws JposException {
        this.checkEntry(7);
        throw new JposException(106);
    }

    /**
     * Sent only when the model reports an authentication capability and the device is not yet
     * authenticated; otherwise raises 106.
     */
    public void authenticateDevice(byte[] data) throws JposException {
        this.checkEntry(7);
        int authType = this.getCapDeviceAuthentication();
        boolean bAuthenticated = this.getDeviceAuthenticated();
        if (authType != 0 && !bAuthenticated) {
            int response = 111;
            synchronized(this.lock) {
                // Size is 2 (command) + 4 (request ID) + 4 (data length) + the payload, so a
                // 16-byte payload needs 26 bytes.
                NCRByteBuffer messageBuffer = new NCRByteBuffer(10 + data.length);
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(this.modelProxy.getNextRequestID());
                messageBuffer.addShortInteger((short)101);
                messageBuffer.addInteger(requestTracker.getRequestID());
                messageBuffer.addInteger(data.length);
                messageBuffer.addData(data);

                try {
                    this.modelProxy.transmitMessage(this.modelHandler, messageBuffer, requestTracker, false);
                    response = requestTracker.getResponse();
                } catch (NCRSDException e) {
                    throw new JposException(111);
                }
            }

            // The model's reply code is handed to translateStatusAndThowException, which maps it
            // to the caller's outcome outside the lock.
            this.translateStatusAndThowException(response);
        } else {
            throw new JposException(106);
        }
    }

    /**
     * Mirror of authenticateDevice with command 102, allowed only while already authenticated.
     */
    public void deauthenticateDevice(byte[] data) throws JposException {
        this.checkEntry(7);
        int authType = this.getCapDeviceAuthentication();
        boolean bAuthenticated = this.getDeviceAuthenticated();
        if (authType != 0 && bAuthenticated) {
            int response = 111;
            synchronized(this.lock) {
                NCRByteBuffer messageBuffer = new NCRByteBuffer(10 + data.length);
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(this.modelProxy.getNextRequestID());
                messageBuffer.addShortInteger((short)102);
                messageBuffer.addInteger(requestTracker.getRequestID());
                messageBuffer.addInteger(data.length);
                messageBuffer.addData(data);

                try {
                    this.modelProxy.transmitMessage(this.modelHandler, messageBuffer, requestTracker, false);
                    response = requestTracker.getResponse();
                } catch (NCRSDException e) {
                    throw new JposException(111);
                }
            }

            this.translateStatusAndThowException(response);
        } else {
            throw new JposException(106);
        }
    }

    /**
     * Requires ParseDecodeData. When the current swipe holds the property, its value goes into
     * value[0] and status 0 is passed on; otherwise 106 is passed on.
     */
    public void retrieveCardProperty(String propertyId, String[] value) throws JposException {
        this.checkEntry(3);
        if (!this.getParseDecodeData()) {
            throw new JposException(106);
        } else {
            int response = 106;
            if (null != this.currentSwipeEvent && this.currentSwipeEvent.hasProperty(propertyId)) {
                value[0] = this.currentSwipeEvent.getProperty(propertyId);
                response = 0;
            }

            this.translateStatusAndThowException(response);
        }
    }

    /**
     * The single-array overload always raises 106 and does no entry check.
     */
    public void retrieveDeviceAuthenticationData(byte[] data) throws JposException {
        throw new JposException(106);
    }

    /**
     * Needs an authentication capability and a non-empty holder array; the device data returned
     * with status 0 is stored in data[0].
     */
    public void retrieveDeviceAuthenticationData(byte[][] data) throws JposException {
        this.checkEntry(7);
        if (0 != this.getCapDeviceAuthentication() && null != data && data.length != 0) {
            int response = 111;
            synchronized(this.lock) {
                NCRByteBuffer messageBuffer = new NCRByteBuffer(10 + data.length);
                StatusDataRequestTracker requestTracker = new StatusDataRequestTracker(this.modelProxy.getNextRequestID());
                // The request carries only the command and request ID; the reply's status and data
                // come from StatusDataRequestTracker.
                messageBuffer.addShortInteger((short)104);
                messageBuffer.addInteger(requestTracker.getRequestID());

                try {
                    this.modelProxy.transmitMessage(this.modelHandler, messageBuffer, requestTracker, false);
                    response = requestTracker.getStatus();
                    if (0 == response) {
                        data[0] = requestTracker.getData();
                    }
                } catch (NCRSDException e) {
                    throw new JposException(111);
                }
            }

            this.translateStatusAndThowException(response);
        } else {
            throw new JposException(106);
        }
    }

    /**
     * The key name must pass isHexASCII or 106 is raised before anything is sent. Name and value
     * follow the command and request ID as strings.
     */
    public void updateKey(String keyName, String keyValue) throws JposException {
        this.checkEntry(7);
        if (!isHexASCII(keyName)) {
            throw new JposException(106);
        } else {
            int response = 111;
            synchronized(this.lock) {
                NCRByteBuffer messageBuffer = new NCRByteBuffer(6 + keyName.length() * 2 + keyValue.length() * 2);
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(this.modelProxy.getNextRequestID());
                messageBuffer.addShortInteger((short)105);
                messageBuffer.addInteger(requestTracker.getRequestID());
                messageBuffer.addString(keyName);
                messageBuffer.addString(keyValue);

                try {
                    this.modelProxy.transmitMessage(this.modelHandler, messageBuffer, requestTracker, false);
                    response = requestTracker.getResponse();
                } catch (NCRSDException e) {
                    throw new JposException(111);
                }
            }

            this.translateStatusAndThowException(response);
        }
    }

    public String getDeviceCategory() {
        return "MSR";
    }

    /**
     * The swipe is made current before the event is delivered, so a listener reading the card
     * properties sees this swipe.
     */
    public void fireDataEvent(JavaPOSDataEvent dataEvt) {
        this.currentSwipeEvent = (NCRMSRSwipeEvent)dataEvt.getAssociatedData();
        super.fireDataEvent(dataEvt);
    }

    /**
     * Delivery and the follow-up run under oEELock. Only the input-data/continue-input error
     * (locus 3, response 13) keeps queued data; every other error purges data events and sets
     * state back to idle (2).
     */
    public void fireErrorEvent(JavaPOSErrorEvent errorEvt) {
        this.currentSwipeEvent = (NCRMSRSwipeEvent)errorEvt.getAssociatedData();
        synchronized(this.oEELock) {
            super.fireErrorEvent(errorEvt);
            // Checked after delivery, so the event's response as it stands then decides whether
            // data is kept.
            if (errorEvt.getErrorLocus() != 3 || errorEvt.getErrorResponse() != 13) {
                this.eventManager.removeDataEvents();
                this.nState = 2;
            }
        }

    }

    protected byte getDeviceSpecificProtocolMajorVersion() {
        return 1;
    }

    protected byte getDeviceSpecificProtocolMinorVersion() {
        return 0;
    }

    protected String getModelLayerInterface() {
        return "ANCRMSRModel";
    }

    /**
     * Resets the MSR properties only when version is at least 3, after the base class has reset
     * its own.
     */
    protected synchronized void resetProperties(int version) {
        super.resetProperties(version);
        if (version >= 3) {
            this.currentSwipeEvent = null;
            this.bAutoDisable = false;
            this.nErrorReportingType = 0;
            this.bDecodeData = true;
            this.bParseDecodeData = true;
            this.nTracksToRead = 7;
            this.bTransmitSentinels = false;
        }

    }

    /**
     * Sends the three cached settings in one go; a failure is ignored, so the model may keep its
     * previous values.
     */
    protected void updateModelProperties() {
        try {
            this.setNumericProperty((short)103, this.bDecodeData ? 1 : 0);
            this.setNumericProperty((short)104, this.bParseDecodeData ? 1 : 0);
            this.setNumericProperty((short)105, this.nTracksToRead);
        } catch (JposException e) {
            ;
        }

    }

    /**
     * Only message 100 (a swipe) is handled; other device-specific IDs are ignored.
     */
    protected void processDeviceSpecificMessage(short messageId, NCRByteBuffer messageBuffer, int[] index, ANCRSDBaseConnectionHandler requestHandler) {
        switch(messageId) {
            case 100:
                this.handleSwipeEvent(messageBuffer, index);
            default:
        }
    }

    /**
     * Turns per-track statuses 0 to 5 into JavaPOS codes through the table: 0 stays 0, 1 to 4
     * become the extended MSR errors 201 to 204, and 5 becomes 111.
     */
    private int getSwipeStatus(NCRMSRSwipeEvent swipeEvent) {
        int[] trackStatus = new int[]{0, 201, 202, 203, 204, 111};
        int iStatus = 0;
        int i;
        // Card mode returns the code of the first track with a non-zero status; statuses {0,3,0,0}
        // give 203, and all zeros give 0.
        if (this.nErrorReportingType == 0) {
            for(i = 0; i < 4; ++i) {
                if (swipeEvent.getTrackStatus(i) != 0) {
                    return trackStatus[swipeEvent.getTrackStatus(i)];
                }
            }
        } else {
            // One status byte per track, track 1 in the lowest byte
            for(i = 3; i >= 0; --i) {
                // Walking tracks 4 down to 1 and shifting left puts track 4 in the top byte.
                // Statuses {1,0,3,0} give (203 << 16) | 201 = 0x00CB00C9.
                iStatus <<= 8;
                iStatus |= trackStatus[swipeEvent.getTrackStatus(i)];
            }
        }

        return iStatus;
    }

    /**
     * Parses a model swipe message at index[0] and queues either a data event or error events;
     * index advances through each read.
     */
    private void handleSwipeEvent(NCRByteBuffer messageBuffer, int[] index) {
        try {
            NCRMSRSwipeEvent event = new NCRMSRSwipeEvent();
            // Layout starts with the card type string, followed for each of four tracks by status,
            // data length and bytes, encrypted length and bytes, and an encrypted-data length
            // field.
            event.setCardType(messageBuffer.getString(index));

            int length;
            int i;
            for(i = 0; i < 4; ++i) {
                event.setTrackStatus(i, messageBuffer.getInteger(index));
                length = messageBuffer.getInteger(index);
                byte[] data = new byte[length];
                messageBuffer.getData(index, length, data);
                event.setTrackData(i, data);
                length = messageBuffer.getInteger(index);
                data = new byte[length];
                messageBuffer.getData(index, length, data);
                event.setTrackEncryptedData(i, data);
                event.setTrackEncryptedDataLength(i, messageBuffer.getInteger(index));
            }

            // Two discretionary data blocks follow, for tracks 1 and 2.
            for(i = 0; i < 2; ++i) {
                length = messageBuffer.getInteger(index);
                byte[] data = new byte[length];
                messageBuffer.getData(index, length, data);
                event.setTrackDiscretionaryData(i, data);
            }

            // Then the additional security info block, followed by a count of card property
            // name/value string pairs.
            length = messageBuffer.getInteger(index);
            byte[] addSec = new byte[length];
            messageBuffer.getData(index, length, addSec);
            event.setAdditionalSecurityInfo(addSec);
            length = messageBuffer.getInteger(index);

            for(i = 0; i < length; ++i) {
                event.addCardProperty(messageBuffer.getString(index), messageBuffer.getString(index));
            }

            // Sentinel bytes (two per track) are only present if the message still holds them
            if (index[0] + 8 <= messageBuffer.getUsedSize()) {
                length = 0;

                for(i = 0; i < 4; ++i) {
                    // Each track gives two bytes, its start and end sentinel; length is reused to
                    // hold the first byte.
                    length = messageBuffer.getByte(index);
                    int second = messageBuffer.getByte(index);
                    event.setTrackSentinels(i, (byte)length, (byte)second);
                }
            }

            // A non-zero status means at least one track failed, and sends the swipe down the
            // error path.
            i = this.getSwipeStatus(event);
            int tmp;
            int swipeData;
            if (i == 0) {
                // Data event status packs the length of each track into one byte
                swipeData = event.getTrackData(0, this.bTransmitSentinels).length & 255;
                tmp = event.getTrackData(1, this.bTransmitSentinels).length & 255;
                tmp <<= 8;
                swipeData |= tmp;
                tmp = event.getTrackData(2, this.bTransmitSentinels).length & 255;
                tmp <<= 16;
                swipeData |= tmp;
                tmp = event.getTrackData(3, this.bTransmitSentinels).length & 255;
                tmp <<= 24;
                swipeData |= tmp;
                // Track lengths 76, 37, 104 and 0 give 76 | 37<<8 | 104<<16 = 0x00682549; each
                // length is masked to 8 bits, so a 300-byte track would report 44.
                this.eventManager.enqueueEvent(new JavaPOSDataEvent(swipeData, event));
            } else {
                // Enters the error state before queuing.
                this.nState = 4;
                if (this.eventManager.getNumberOfQueuedDataEvents() > 0) {
                    // When data events are still waiting, a locus 3 / response 13 error is queued
                    // ahead, so the application can keep those pending events before the input
                    // error clears them.
                    JavaPOSErrorEvent tmpErrorEvt = new JavaPOSErrorEvent(114, i, 3, 13);
                    this.eventManager.enqueueErrorEvent(tmpErrorEvt);
                }

                // The input error uses locus 2 and response 12 (clear), with the swipe status as
                // extended code.
                JavaPOSErrorEvent errorEvt = new JavaPOSErrorEvent(114, i, 2, 12);
                // The failed swipe is attached only in track reporting mode; in card mode the
                // error event carries no swipe.
                if (this.nErrorReportingType == 1) {
                    errorEvt.setAssociatedData(event);
                }

                this.eventManager.enqueueErrorEvent(errorEvt);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Accepts comma- or space-separated tokens, each optionally prefixed by lowercase "0x", with
     * an even number of hex digits in any case. "0x1A2b, FF" passes, while "ABC" fails on odd
     * length.
     */
    private static boolean isHexASCII(String aHexString) {
        boolean bIsHex = true;
        StringTokenizer strToken = new StringTokenizer(aHexString, ", ");

        while(strToken.hasMoreTokens()) {
            String curHex = strToken.nextToken();
            if (curHex.startsWith("0x")) {
                curHex = curHex.substring("0x".length());
            }

            int curHexLen = curHex.length();
            // An odd digit count fails at once; "0x" alone leaves zero digits and passes.
            if (curHexLen % 2 == 0) {
                String canonicalHex = curHex.toUpperCase();

                for(int i = 0; i < curHexLen; ++i) {
                    if ("0123456789ABCDEF".indexOf(canonicalHex.charAt(i)) == -1) {
                        bIsHex = false;
                        break;
                    }
                }
            } else {
                bIsHex = false;
            }

            if (!bIsHex) {
                break;
            }
        }

        // Input with no tokens, such as an empty string or only separators, returns true.
        return bIsHex;
    }

    /**
     * Reads model property 112 as a flag; any property error is treated as no sentinel support.
     */
    private boolean supportsSentinels() {
        boolean bSupportsSentinels = false;

        try {
            bSupportsSentinels = this.getNumericProperty((short)112) != 0;
        } catch (JposException e) {
            ;
        }

        return bSupportsSentinels;
    }
}
